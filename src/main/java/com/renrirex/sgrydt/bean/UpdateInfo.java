package com.renrirex.sgrydt.bean;

/**
 * 升级信息
 */
public class UpdateInfo {
    private String appVersion;
    private String appDesc;
    private String isForceUpdate;//Y.强制升级
    private String appUrl;

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
