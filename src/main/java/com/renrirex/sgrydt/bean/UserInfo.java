/*
 * Keeps a user's profile as one shared object: getInstance creates it lazily, setUserInfo can
 * replace it wholesale, and every caller of getInstance then sees the same fields and lists. Most
 * members are plain getters and setters, but three string getters turn null or empty into "" so
 * callers can compare without a null check. The list fields start as empty ArrayLists, and their
 * getters hand out the live lists, so changes made through them affect the shared object.
 */
package com.renrirex.sgrydt.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    /**
     * Public and static, so this field can be read or overwritten directly, bypassing getInstance.
     * Assigning null makes the next getInstance build a fresh, empty UserInfo.
     */
    public static UserInfo userInfo;
    private String empCode;
    private String fullName;
    private String message;
    private String orgName;
    private String phoneNum;
    private String applyNum;//代办申请
    private String approvalNum;//代办审批个数
    private String phoneUrl;
    private String taskNum;
    private String visitorsNum;//待接待来访
    /*是否节卡员工*/
    private String isAttendance;
    private String passModifyFlag;
    private String isFirst;
    private boolean ldBtnPower;

    private String kqType;
    private boolean mianKq;
    private boolean qqFlag;

    public String getIsAttendance() {
        return isAttendance;
    }

    public void setIsAttendance(String isAttendance) {
        this.isAttendance = isAttendance;
    }

    /**
     * These lists start empty, so a new instance reads as empty rather than null. The setters can
     * still store null, after which the getters return null.
     */
    private ArrayList<RoleInfo> roleList = new ArrayList<>();
    private List<String> photoList = new ArrayList<>();
    private List<SignDevice> signDeviceList = new ArrayList<>();
    private List<DangerRangeDevice> workPointDrangerList = new ArrayList<>();

    /**
     * Private, so within this class new instances come only from getInstance.
     */
    private UserInfo() {
    }

    /**
     * Replaces the shared instance for all later getInstance callers. References already held to
     * the old instance keep pointing at it.
     */
    public static void setUserInfo(UserInfo userInfo) {
        UserInfo.userInfo = userInfo;
    }

    /**
     * Checks for null, then checks again inside a lock on UserInfo.class, so two threads entering
     * together don't each create an instance in the locked section. Once the instance is set,
     * calls return it without locking.
     */
    public static UserInfo getInstance() {
        if (userInfo == null) {
            synchronized (UserInfo.class) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }
        return userInfo;
    }

    public boolean isMianKq() {
        return mianKq;
    }

    public void setMianKq(boolean mianKq) {
        this.mianKq = mianKq;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    /**
     * Returns the stored list itself, not a copy, so adding to it changes the shared profile.
     */
    public ArrayList<RoleInfo> getRoleList() {
        return roleList;
    }

    public void setRoleList(ArrayList<RoleInfo> roleList) {
        this.roleList = roleList;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getApprovalNum() {
        return approvalNum;
    }

    public void setApprovalNum(String approvalNum) {
        this.approvalNum = approvalNum;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    public String getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(String taskNum) {
        this.taskNum = taskNum;
    }

    public String getVisitorsNum() {
        return visitorsNum;
    }

    public void setVisitorsNum(String visitorsNum) {
        this.visitorsNum = visitorsNum;
    }


    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public List<SignDevice> getSignDeviceList() {
        return signDeviceList;
    }

    public void setSignDeviceList(List<SignDevice> signDeviceList) {
        this.signDeviceList = signDeviceList;
    }

    public List<DangerRangeDevice> getWorkPointDrangerList() {
        return workPointDrangerList;
    }

    public void setWorkPointDrangerList(List<DangerRangeDevice> workPointDrangerList) {
        this.workPointDrangerList = workPointDrangerList;
    }

    public boolean isLdBtnPower() {
        return ldBtnPower;
    }

    public void setLdBtnPower(boolean ldBtnPower) {
        this.ldBtnPower = ldBtnPower;
    }

    public boolean isQqFlag() {
        return qqFlag;
    }

    public void setQqFlag(boolean qqFlag) {
        this.qqFlag = qqFlag;
    }

    public String getKqType() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both come back as
        // "". Any other value, even a single space, is returned unchanged.
        if (TextUtils.isEmpty(kqType)) {
            return "";
        }
        return kqType;
    }

    public void setKqType(String kqType) {
        this.kqType = kqType;
    }

    public String getPassModifyFlag() {
        // Same rule as getKqType: null and "" both give "", and any other text is returned as
        // stored.
        return  TextUtils.isEmpty(passModifyFlag)?"":passModifyFlag;
    }

    public void setPassModifyFlag(String passModifyFlag) {
        this.passModifyFlag = passModifyFlag;
    }

    public String getIsFirst() {
        return TextUtils.isEmpty(isFirst)?"":isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public String toString() {
        // Covers the profile strings and the role, photo and sign-device lists. passModifyFlag,
        // isFirst, kqType, ldBtnPower, mianKq, qqFlag and workPointDrangerList are left out of the
        // text.
        return "UserInfo{" +
                "empCode='" + empCode + '\'' +
                ", fullName='" + fullName + '\'' +
                ", message='" + message + '\'' +
                ", orgName='" + orgName + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", applyNum='" + applyNum + '\'' +
                ", approvalNum='" + approvalNum + '\'' +
                ", phoneUrl='" + phoneUrl + '\'' +
                ", taskNum='" + taskNum + '\'' +
                ", visitorsNum='" + visitorsNum + '\'' +
                ", isAttendance='" + isAttendance + '\'' +
                ", roleList=" + roleList +
                ", photoList=" + photoList +
                ", signDeviceList=" + signDeviceList +
                '}';
    }
}
