/*
 * Collects one visitor registration: who is visited, who visits, their cars, accompanying people,
 * the filer and the visit's reason, times and type. Each field has a plain getter and setter, and
 * nothing is validated, parsed or derived. Every field, lists included, is null until set. Unlike
 * UserInfo, the two lists have no initial value, so callers must check for null before iterating.
 */
package com.renrirex.sgrydt.bean;

import java.util.ArrayList;

/**
 * className : VisitorsRegister
 * description : 访客注册实体
 */
public class VisitorsRegister {

    /**
     * 被访人信息
     */
    private String visitedContactNum;//被访人联系电话
    private String visitedDept;//被访人部门代码
    private String visitedUserName;//被访人姓名

    /**
     * 访客信息
     */
    private String visitorContactNum;//访客联系电话
    private String visitorContactUnit;//访客接待单位
    /**
     * Stored exactly as given, with no length or format check here.
     */
    private String visitorIdNum;//访客身份证号码
    private String visitorName;//访客姓名

    /**
     * 访客车辆信息
     */
    private ArrayList<VisitorCarInfo> visitCarList;//访客车辆信息

    /**
     * 跟随访客信息
     */
    private ArrayList<FollowVisitorInfo> visitorList;

    /**
     * 填报人工号
     */
    private String userId;
    private String remindText;//备注隐患提醒
    /**
     * Both visit dates are strings. Nothing here parses them or checks that the start comes before
     * the end, so a reversed pair is stored as is.
     */
    private String visitEndDateStr;//访客结束时间
    private String visitReason;//访问事由
    private String visitStartDateStr;//访问开始时间
    /**
     * This class defines no fixed set of values for this field, so whatever string the setter
     * receives is kept.
     */
    private String visitType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public String getVisitEndDateStr() {
        return visitEndDateStr;
    }

    public void setVisitEndDateStr(String visitEndDateStr) {
        this.visitEndDateStr = visitEndDateStr;
    }

    public String getVisitReason() {
        return visitReason;
    }

    public void setVisitReason(String visitReason) {
        this.visitReason = visitReason;
    }

    public String getVisitStartDateStr() {
        return visitStartDateStr;
    }

    public void setVisitStartDateStr(String visitStartDateStr) {
        this.visitStartDateStr = visitStartDateStr;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getVisitedContactNum() {
        return visitedContactNum;
    }

    public void setVisitedContactNum(String visitedContactNum) {
        this.visitedContactNum = visitedContactNum;
    }

    public String getVisitedDept() {
        return visitedDept;
    }

    public void setVisitedDept(String visitedDept) {
        this.visitedDept = visitedDept;
    }

    public String getVisitedUserName() {
        return visitedUserName;
    }

    public void setVisitedUserName(String visitedUserName) {
        this.visitedUserName = visitedUserName;
    }

    public String getVisitorContactNum() {
        return visitorContactNum;
    }

    public void setVisitorContactNum(String visitorContactNum) {
        this.visitorContactNum = visitorContactNum;
    }

    public String getVisitorContactUnit() {
        return visitorContactUnit;
    }

    public void setVisitorContactUnit(String visitorContactUnit) {
        this.visitorContactUnit = visitorContactUnit;
    }

    public String getVisitorIdNum() {
        return visitorIdNum;
    }

    public void setVisitorIdNum(String visitorIdNum) {
        this.visitorIdNum = visitorIdNum;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    /**
     * Returns the stored list itself, or null if setVisitCarList was never called.
     */
    public ArrayList<VisitorCarInfo> getVisitCarList() {
        return visitCarList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here too.
     */
    public void setVisitCarList(ArrayList<VisitorCarInfo> visitCarList) {
        this.visitCarList = visitCarList;
    }

    public ArrayList<FollowVisitorInfo> getVisitorList() {
        return visitorList;
    }

    public void setVisitorList(ArrayList<FollowVisitorInfo> visitorList) {
        this.visitorList = visitorList;
    }

}
