/*
 * Serializable set of seven int bounds and a float price, each with a plain getter and setter and
 * no checks, so a MIN larger than its MAX is stored as given.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class ZXRuleBean implements Serializable {

    /**
     * Ints default to 0, so an unset bound reads as 0 rather than as no limit.
     */
    private int NUM_MAX;
    private int SUM_MIN;
    private int SUM_MAX;
    private int S_MIN;
    private int S_MAX;
    private int D_MIN;
    private int D_MAX;
    /**
     * A float holds about seven significant digits, so a price such as 0.1 is stored as a nearby
     * binary value, and sums can drift by small amounts.
     */
    private float PRICE;

    public int getNUM_MAX() {
        return NUM_MAX;
    }

    public void setNUM_MAX(int NUM_MAX) {
        this.NUM_MAX = NUM_MAX;
    }

    public int getSUM_MIN() {
        return SUM_MIN;
    }

    public void setSUM_MIN(int SUM_MIN) {
        this.SUM_MIN = SUM_MIN;
    }

    public int getSUM_MAX() {
        return SUM_MAX;
    }

    public void setSUM_MAX(int SUM_MAX) {
        this.SUM_MAX = SUM_MAX;
    }

    public int getS_MIN() {
        return S_MIN;
    }

    public void setS_MIN(int S_MIN) {
        this.S_MIN = S_MIN;
    }

    public int getS_MAX() {
        return S_MAX;
    }

    public void setS_MAX(int S_MAX) {
        this.S_MAX = S_MAX;
    }

    public int getD_MIN() {
        return D_MIN;
    }

    public void setD_MIN(int D_MIN) {
        this.D_MIN = D_MIN;
    }

    public int getD_MAX() {
        return D_MAX;
    }

    public void setD_MAX(int D_MAX) {
        this.D_MAX = D_MAX;
    }

    public float getPRICE() {
        return PRICE;
    }

    public void setPRICE(float PRICE) {
        this.PRICE = PRICE;
    }
}
