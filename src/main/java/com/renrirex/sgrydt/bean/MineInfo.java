/*
 * Carries nine string fields of a personal profile screen, from attendance and empCode through
 * phoneUrl, tableMoney and workTimes. It moves them between Android components through Parcelable.
 * writeToParcel writes the fields in a fixed order, and the protected Parcel constructor reads
 * them back in that same order. Android rebuilds instances through CREATOR. The only constructor
 * takes a Parcel.
 */
package com.renrirex.sgrydt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的
 */
public class MineInfo implements Parcelable {

    /**
     * Android requires a public static CREATOR field on a Parcelable. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates a typed array of the given size whose
     * slots are null.
     */
    public static final Creator<MineInfo> CREATOR = new Creator<MineInfo>() {
        @Override
        public MineInfo createFromParcel(Parcel in) {
            return new MineInfo(in);
        }

        @Override
        public MineInfo[] newArray(int size) {
            return new MineInfo[size];
        }
    };
    private String attendance;//出勤天数
    private String empCode;
    private String fullName;
    private String leaveTimes;
    private String orgName;
    private String phoneNum;
    private String phoneUrl;
    private String tableMoney;
    private String workTimes;

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field.
     */
    protected MineInfo(Parcel in) {
        attendance = in.readString();
        empCode = in.readString();
        fullName = in.readString();
        leaveTimes = in.readString();
        orgName = in.readString();
        phoneNum = in.readString();
        phoneUrl = in.readString();
        tableMoney = in.readString();
        workTimes = in.readString();
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLeaveTimes() {
        return leaveTimes;
    }

    public void setLeaveTimes(String leaveTimes) {
        this.leaveTimes = leaveTimes;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTableMoney() {
        return tableMoney;
    }

    public void setTableMoney(String tableMoney) {
        this.tableMoney = tableMoney;
    }

    public String getWorkTimes() {
        return workTimes;
    }

    public void setWorkTimes(String workTimes) {
        this.workTimes = workTimes;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. writeString also accepts null, so unset fields come back as
     * null after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attendance);
        dest.writeString(empCode);
        dest.writeString(fullName);
        dest.writeString(leaveTimes);
        dest.writeString(orgName);
        dest.writeString(phoneNum);
        dest.writeString(phoneUrl);
        dest.writeString(tableMoney);
        dest.writeString(workTimes);
    }
}
