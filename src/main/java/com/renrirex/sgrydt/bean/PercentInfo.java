/*
 * Pairs a personType label with a float percentage. The float keeps about seven significant digits
 * and defaults to 0.
 */
package com.renrirex.sgrydt.bean;

public class PercentInfo {
    private float percentage;
    private String personType;

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }
}
