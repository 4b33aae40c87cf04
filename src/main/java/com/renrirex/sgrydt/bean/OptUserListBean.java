package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * One entry of an approval chain; entry 0 is the applicant.
 */
public class OptUserListBean implements Serializable {
    private String userId;
    private String userName;
    private String userImg;
    private String status;//empty = not handled yet
    private String disTime;
    private String remark;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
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

    public String getRemark() {
        return remark;
    }
}
