package com.renrirex.sgrydt.bean;

/**
 * An iBeacon region the user signs in at.
 */
public class SignDevice {
    private String uuid;
    private String majorQuota;

    public String getUuid() {
        return uuid;
    }

    public String getMajorQuota() {
        return majorQuota;
    }
}
