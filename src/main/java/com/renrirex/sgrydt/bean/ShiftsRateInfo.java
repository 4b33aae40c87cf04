/*
 * Groups three int values with a shift name. The ints default to 0, so an unset value can't be
 * told apart from a real zero.
 */
package com.renrirex.sgrydt.bean;

public class ShiftsRateInfo {
    private int actualNum;
    /**
     * Stored as an int, so a code that arrives as text with leading zeros, such as "07", becomes 7
     * once converted.
     */
    private int shiftCode;
    private int yqdNum;
    private String shiftName;


    public int getActualNum() {
        return actualNum;
    }

    public void setActualNum(int actualNum) {
        this.actualNum = actualNum;
    }

    public int getShiftCode() {
        return shiftCode;
    }

    public void setShiftCode(int shiftCode) {
        this.shiftCode = shiftCode;
    }

    public int getYqdNum() {
        return yqdNum;
    }

    public void setYqdNum(int yqdNum) {
        this.yqdNum = yqdNum;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }
}
