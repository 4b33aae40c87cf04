package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * One entry of an approval chain (make-up punch details, message feed).
 */
public class OptUserListsInfo implements Serializable {
    private String userId;
    private String userName;
    private String userImg;
    private String status;
    private String disTime;
    private String remark;
    private boolean showTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getStatus() {
        return status;
    }

    public String getDisTime() {
        return disTime;
    }

    public void setDisTime(String disTime) {
        this.disTime = disTime;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isShowTime() {
        return showTime;
    }
}
