/*
 * Holds a sign-in time and an in/out marker as plain strings, set and read without parsing or
 * checks.
 */
package com.renrirex.sgrydt.bean;

/**
 * className : SignStatusInfo
 * description : 签到
 */
public class SignStatusInfo {
    private String signedTime;//签到时间
    /**
     * This is a String, not a boolean, so callers compare its text.
     */
    private String isInOut;

    public String getIsInOut() {
        return isInOut;
    }

    public void setIsInOut(String isInOut) {
        this.isInOut = isInOut;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public void setSignedTime(String signedTime) {
        this.signedTime = signedTime;
    }
}
