package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 加班详情; travels as an Intent extra.
 */
public class WorkOverTimeDetilsBean implements Serializable {
    private String beginTime;
    private String endTime;
    private String isHolidays;//0.延时 1.休息 2.节日
    private String accountingType;
    private String reasonText;
    private long workTime;//分钟
    private String statusC;
    private List<OptUserListBean> optUserLists;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIsHolidays() {
        return isHolidays;
    }

    public String getAccountingType() {
        return accountingType;
    }

    public String getReasonText() {
        return reasonText;
    }

    public long getWorkTime() {
        return workTime;
    }

    public String getStatusC() {
        return statusC;
    }

    public List<OptUserListBean> getOptUserLists() {
        return optUserLists;
    }
}
