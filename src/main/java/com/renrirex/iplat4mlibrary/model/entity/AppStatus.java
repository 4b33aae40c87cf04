package com.renrirex.iplat4mlibrary.model.entity;

/**
 * 应用的检修状态
 */
public class AppStatus {

    private int status;
    //"未检修" / "检修中" / "检修服务调用失败"
    private String msg;
    private AppInfo appInfo;

    public AppStatus() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
