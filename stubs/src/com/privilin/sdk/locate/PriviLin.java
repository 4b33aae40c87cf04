// Stand-in for the PriviLin beacon SDK's PriviLin: only the members this app calls.
package com.privilin.sdk.locate;

import com.privilin.sdk.config.PriviLinConfig;

/**
 * One iBeacon identity heard from one device: the advert's uuid / major / minor / measured power
 * (RSSI at 1 m), the RSSI it was received with, the device's MAC address and name. Transmit power,
 * advertising interval and lock state are not in an iBeacon advert: they read 0 until a config is
 * applied. The battery level is unknown (-1).
 */
public class PriviLin {

    /** Path-loss exponent used to estimate the distance from RSSI. */
    private static final double PATH_LOSS = 2.0;

    private final String deviceAddress;
    String deviceName;
    String proximityUUID;
    int major;
    int minor;
    int measuredPower;
    int rssi;
    private int battery = -1;
    private int txpower;
    private int intervalMillisecond;
    private int locked;
    /** When the advert was heard (SystemClock.elapsedRealtime()). */
    long lastSeen;

    public PriviLin(String macAddress) {
        this.deviceAddress = macAddress;
    }

    /** Upper-case uuid with dashes, e.g. "FDA50693-A4E2-4FB1-AFCF-C6EB07647825". */
    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** RSSI at 1 m in dBm, from the advert. */
    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBattery() {
        return battery;
    }

    /** Estimated distance in metres: 10 ^ ((measuredPower - rssi) / 20); -1 when unknown. */
    public double getDistance() {
        if (rssi == 0 || measuredPower == 0) {
            return -1;
        }
        return Math.pow(10, (measuredPower - rssi) / (10 * PATH_LOSS));
    }

    /** Transmit power in dBm. */
    public int getTxpower() {
        return txpower;
    }

    public int getIntervalMillisecond() {
        return intervalMillisecond;
    }

    /** 1 locked, 0 open. */
    public int isLocked() {
        return locked;
    }

    /** Takes the values the config sets (those left unset keep their value). */
    public void applyConfig(PriviLinConfig config) {
        if (config.getProximityUUID() != null) {
            proximityUUID = config.getProximityUUID().toUpperCase(java.util.Locale.US);
        }
        if (config.getMajor() != null) {
            major = config.getMajor();
        }
        if (config.getMinor() != null) {
            minor = config.getMinor();
        }
        if (config.getMeasuredPower() != null) {
            measuredPower = config.getMeasuredPower();
        }
        if (config.getTxpower() != null) {
            txpower = config.getTxpower().getDbm();
        }
        if (config.getIntervalMillisecond() != null) {
            intervalMillisecond = config.getIntervalMillisecond();
        }
        if (config.getLocked() != null) {
            locked = config.getLocked();
        }
        if (config.getDeviceName() != null) {
            deviceName = config.getDeviceName();
        }
    }
}
