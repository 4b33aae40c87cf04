/*
 * Holds a user name and password pair in plain mutable fields, set by the constructor and changed
 * through setters, with no checks on either value.
 */
package com.renrirex.iplat4mlibrary.login;

/**
 * 登陆信息
 *
 */
public class Iplat4mUserInfo {

    private String mUserName;
    private String mUserPwd;

    public Iplat4mUserInfo(String userName, String pwd) {
        mUserName = userName;
        mUserPwd = pwd;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserPwd() {
        return mUserPwd;
    }

    public void setUserPwd(String userPwd) {
        mUserPwd = userPwd;
    }
}
