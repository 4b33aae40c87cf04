package com.renrirex.sgrydt.bean;

/**
 * One scanned beacon as shown in the beacon setting list.
 */
public class PriviLinView {
    private String uuid;
    private String mac;
    private int major;
    private int minor;
    private int rssi;
    private int battery;
    private int measuredPower;
    private double distance;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Takes the values of a newer scan of the same beacon.
     */
    public void reset(PriviLinView view) {
        this.uuid = view.getUuid();
        this.mac = view.getMac();
        this.major = view.getMajor();
        this.minor = view.getMinor();
        this.rssi = view.getRssi();
        this.battery = view.getBattery();
        this.measuredPower = view.getMeasuredPower();
        this.distance = view.getDistance();
    }
}
