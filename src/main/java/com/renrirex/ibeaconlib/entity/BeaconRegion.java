package com.renrirex.ibeaconlib.entity;

/**
 * 一个iBeacon区域：uuid + major；minor只作记录，不参与区域比较
 */
public class BeaconRegion {
    private String uuid;
    private int major;
    private int minor;

    public BeaconRegion(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * 区域ID，格式为 "uuid_major"
     */
    public String getRegionId() {
        return uuid + "_" + major;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconRegion)) return false;
        BeaconRegion other = (BeaconRegion) o;
        return major == other.major && (uuid == null ? other.uuid == null : uuid.equals(other.uuid));
    }

    @Override
    public int hashCode() {
        return 31 * (uuid == null ? 0 : uuid.hashCode()) + major;
    }
}
