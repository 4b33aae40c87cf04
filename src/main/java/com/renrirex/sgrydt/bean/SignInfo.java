package com.renrirex.sgrydt.bean;

/**
 * Today's sign-in and sign-out times (/mkq/clock/load).
 */
public class SignInfo {
    private String inTime;//签到时间
    private String outTime;//签退时间

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }
}
