/*
 * Holds one attendance record or summary as strings: day, card, early, late and minersCount
 * counts, begin and end times, sign and in/out types, a date, in and out times, early and late
 * minutes, and evenyDay. Every accessor returns its field unchanged, except getEarlyTime and
 * getLateTime, which use Android TextUtils to turn an empty value into "0". Numbers stay strings,
 * so a caller has to parse them before doing arithmetic.
 */
package com.renrirex.sgrydt.bean;

import android.text.TextUtils;

public class MyAttendanceInfo {

    /**
     * Spelled attendanceConut in the field and in both accessors. Renaming only one side changes
     * the bean property name the accessors expose.
     */
    private String attendanceConut;//出勤天数
    private String beginTime;//beginTime
    private String cardCount;//打卡次数
    private String earlyCount;//早退次数
    private String endTime;//endTime
    private String lateCount;//lateCount
    private String minersCount;//矿工打卡
    private String signType;//signType
    private String timeNum;//timeNum
    private String type;//移动门禁
    private String attendDate;//日期
    private String inTime;//上班时间
    private String outTime;//离岗时间
    private String inType;//inType
    private String outType;//outType
    private String earlyTime;//早退分钟
    private String lateTime;//迟到分钟
    private String evenyDay;

    public String getAttendanceConut() {
        return attendanceConut;
    }

    public void setAttendanceConut(String attendanceConut) {
        this.attendanceConut = attendanceConut;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getCardCount() {
        return cardCount;
    }

    public void setCardCount(String cardCount) {
        this.cardCount = cardCount;
    }

    public String getEarlyCount() {
        return earlyCount;
    }

    public void setEarlyCount(String earlyCount) {
        this.earlyCount = earlyCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLateCount() {
        return lateCount;
    }

    public void setLateCount(String lateCount) {
        this.lateCount = lateCount;
    }

    public String getMinersCount() {
        return minersCount;
    }

    public void setMinersCount(String minersCount) {
        this.minersCount = minersCount;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimeNum() {
        return timeNum;
    }

    public void setTimeNum(String timeNum) {
        this.timeNum = timeNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getInType() {
        return inType;
    }

    public void setInType(String inType) {
        this.inType = inType;
    }

    public String getOutType() {
        return outType;
    }

    public void setOutType(String outType) {
        this.outType = outType;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so both return "0". For
     * example, an unset earlyTime reads as "0", while a single space " " is returned as it is.
     */
    public String getEarlyTime() {
        return TextUtils.isEmpty(earlyTime)?"0":earlyTime;
    }

    /**
     * Stores the value as given. The "0" default applies only when reading, so the field itself
     * can still be null.
     */
    public void setEarlyTime(String earlyTime) {
        this.earlyTime = earlyTime;
    }

    /**
     * Same rule as getEarlyTime: null or "" becomes "0". Any other string, even one that is not a
     * number, is returned unchanged.
     */
    public String getLateTime() {
        return TextUtils.isEmpty(lateTime)?"0":lateTime;
    }

    public void setLateTime(String lateTime) {
        this.lateTime = lateTime;
    }

    public String getEvenyDay() {
        return evenyDay;
    }

    public void setEvenyDay(String evenyDay) {
        this.evenyDay = evenyDay;
    }
}
