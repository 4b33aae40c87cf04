package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 请假详情; travels as an Intent extra, so it and the beans it holds are Serializable.
 */
public class AskLeaveDetialsBean implements Serializable {
    private String applyType;//请假类型
    private String beginTime;
    private String endTime;
    private double appHours;//请假小时数
    private String reasonText;//请假事由
    private String memoText;//销假事由
    private String applyReasonUrl;//附件图片, 逗号分隔
    private String backNum;//实际休假小时数
    private String statusC;
    private String personId;
    private String orgName;
    private MkqPersonWorkYears mkqPersonWorkYears;
    private List<OptUserListBean> optUserLists;

    public String getApplyType() {
        return applyType;
    }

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

    public double getAppHours() {
        return appHours;
    }

    public String getReasonText() {
        return reasonText;
    }

    public String getMemoText() {
        return memoText;
    }

    public String getApplyReasonUrl() {
        return applyReasonUrl;
    }

    public String getBackNum() {
        return backNum;
    }

    public String getStatusC() {
        return statusC;
    }

    public String getPersonId() {
        return personId;
    }

    public String getOrgName() {
        return orgName;
    }

    public MkqPersonWorkYears getMkqPersonWorkYears() {
        return mkqPersonWorkYears;
    }

    public List<OptUserListBean> getOptUserLists() {
        return optUserLists;
    }
}
