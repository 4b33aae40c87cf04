/*
 * Serializable detail record for one signing entry. It holds an address and date, isInOut,
 * latitude and longitude, major and minor, a memo, signed time, type and ways, statusC, userId,
 * uuid and a list of OptUserListsInfo entries. Values are stored and returned as given; every
 * field except the two coordinates is a string. Serializing this object also serializes the list,
 * so writing it fails with NotSerializableException if the list holds elements that are not
 * Serializable.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OvertimeApplyDetailsInfo implements Serializable{
    private String attendAddress;
    private String attendDate;
    private String isInOut;
    /**
     * Coordinates are doubles that default to 0.0, so an unset position reads as the point 0,0
     * rather than as missing.
     */
    private double latNum;
    private double longNum;
    private String major;
    private String memoText;
    private String minor;
    private String signedTime;
    private String signedType;
    private String signedWays;
    private String statusC;
    private String userId;
    private String uuid;
    /**
     * The declared type ArrayList is itself Serializable. The getter returns the stored list
     * object, not a copy.
     */
    private ArrayList<OptUserListsInfo> optUserLists;

    public ArrayList<OptUserListsInfo> getOptUserLists() {
        return optUserLists;
    }

    public void setOptUserLists(ArrayList<OptUserListsInfo> optUserLists) {
        this.optUserLists = optUserLists;
    }

    public String getAttendAddress() {
        return attendAddress;
    }

    public void setAttendAddress(String attendAddress) {
        this.attendAddress = attendAddress;
    }

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }

    /**
     * isInOut is a String, not a boolean, so its allowed values come from whatever fills it. This
     * class does not check them.
     */
    public String getIsInOut() {
        return isInOut;
    }

    public void setIsInOut(String isInOut) {
        this.isInOut = isInOut;
    }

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

    public String getMemoText() {
        return memoText;
    }

    public void setMemoText(String memoText) {
        this.memoText = memoText;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public void setSignedTime(String signedTime) {
        this.signedTime = signedTime;
    }

    public String getSignedType() {
        return signedType;
    }

    public void setSignedType(String signedType) {
        this.signedType = signedType;
    }

    public String getSignedWays() {
        return signedWays;
    }

    public void setSignedWays(String signedWays) {
        this.signedWays = signedWays;
    }

    public String getStatusC() {
        return statusC;
    }

    public void setStatusC(String statusC) {
        this.statusC = statusC;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
