package com.renrirex.sgrydt.bean;

/**
 * One day of my shifts.
 */
public class ShiftsInfo {
    private String dayNum;
    private String shiftName;
    private String onTime;
    private String offTime;

    public String getDayNum() {
        return dayNum;
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getOnTime() {
        return onTime;
    }

    public String getOffTime() {
        return offTime;
    }
}
