package com.renrirex.sgrydt.bean;

/**
 * One shift the user may pick.
 */
public class UpdateShiftsInfo {
    private String shiftCode;
    private String shiftName;

    public String getShiftCode() {
        return shiftCode;
    }

    public String getShiftName() {
        return shiftName;
    }
}
