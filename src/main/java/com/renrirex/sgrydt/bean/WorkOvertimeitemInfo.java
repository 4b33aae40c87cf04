package com.renrirex.sgrydt.bean;

/**
 * One overtime record of the month list (MyWorkOverTimeInfo.attList).
 */
public class WorkOvertimeitemInfo {
    private String beginTime;
    private String endTime;
    private String isHolidays;
    private String workTime;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsHolidays() {
        return isHolidays;
    }

    public String getWorkTime() {
        return workTime;
    }
}
