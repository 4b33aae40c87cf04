package com.renrirex.sgrydt.bean;

/**
 * One row of an approval-progress list, built by the detail screens from the approver entries.
 */
public class ApprovedViewBean {
    private String name;//审批人姓名
    private int status;//0,1,2.通过 3.拒绝 5.待审批
    private String userCode;//审批人工号
    private String listTime;
    private String time;
    private String url;//头像地址
    private String remark;//审批意见
    private boolean showTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getListTime() {
        return listTime;
    }

    public void setListTime(String listTime) {
        this.listTime = listTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
