// Stand-in for the PriviLin beacon SDK's PriviLinConfig: only the members this app calls.
package com.privilin.sdk.config;

/**
 * New settings for a connected beacon; a value not set is left unchanged. The stand-in beacon
 * has no lock key check and no LED, so those two settings are accepted and not applied.
 */
public class PriviLinConfig {

    private String proximityUUID;
    private Integer major;
    private Integer minor;
    private Integer measuredPower;
    private PriviLinPower txpower;
    private Integer intervalMillisecond;
    private Integer locked;
    private String lockedKey;
    private String deviceName;
    private int ledState = -1;

    public PriviLinConfig() {
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    /** RSSI at 1 m, in dBm. */
    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public void setTxpower(PriviLinPower txpower) {
        this.txpower = txpower;
    }

    public void setIntervalMillisecond(int intervalMillisecond) {
        this.intervalMillisecond = intervalMillisecond;
    }

    /** 1 locked, 0 open. */
    public void setLocked(int locked) {
        this.locked = locked;
    }

    /** Key that unlocks the beacon for later configs. */
    public void setLockedKey(String lockedKey) {
        this.lockedKey = lockedKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** LED: 0 off, 1 on, 2 blinking, -1 unchanged. */
    public void setLedState(int ledState) {
        this.ledState = ledState;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getMeasuredPower() {
        return measuredPower;
    }

    public PriviLinPower getTxpower() {
        return txpower;
    }

    public Integer getIntervalMillisecond() {
        return intervalMillisecond;
    }

    public Integer getLocked() {
        return locked;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
