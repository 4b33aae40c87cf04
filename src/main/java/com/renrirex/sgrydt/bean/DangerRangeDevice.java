/*
 * Describes one device point: a map position, an identity made of point id, name and address plus
 * the major and uuid strings, and a danger setup made of a safe distance and a warning text.
 * Getters and setters only store and return these values. This class does not compare the safe
 * distance against the coordinates.
 */
package com.renrirex.sgrydt.bean;

public class DangerRangeDevice {

    /**
     * Latitude and longitude are separate doubles, and both read as 0.0 if they are never set.
     */
    private double latNum;//纬度
    private double longNum;//经度
    private String major;
    private String pointAddr;//设备位置
    private String pointId;//设备id
    private String pointName;//设备名称
    private String uuid;
    /**
     * The safe distance is held as a whole-number int. This class does not fix its unit.
     */
    private int drangerRange;//安全距离
    private String drangerWarnInfo;//预警信息

    public double getLatNum() {
        return latNum;
    }

    public void setLatNum(double latNum) {
        this.latNum = latNum;
    }

    public double getLongNum() {
        return longNum;
    }

    public void setLongNum(double longNum) {
        this.longNum = longNum;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getPointAddr() {
        return pointAddr;
    }

    public void setPointAddr(String pointAddr) {
        this.pointAddr = pointAddr;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDrangerRange() {
        return drangerRange;
    }

    public void setDrangerRange(int drangerRange) {
        this.drangerRange = drangerRange;
    }

    public String getDrangerWarnInfo() {
        return drangerWarnInfo;
    }

    public void setDrangerWarnInfo(String drangerWarnInfo) {
        this.drangerWarnInfo = drangerWarnInfo;
    }
}
