package com.renrirex.iplat4mlibrary.model.entity;

/**
 * 应用信息（MA0000 getAppInfoByAppcode 结果块的一行，字段名与列名相同）
 */
public class AppInfo {

    //项目代码
    private String projCode;
    //应用代码
    private String appCode;
    //对外版本号
    private String versionExternalNo;

    public String getProjCode() {
        return projCode;
    }

    public void setProjCode(String projCode) {
        this.projCode = projCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getVersionExternalNo() {
        return versionExternalNo;
    }

    public void setVersionExternalNo(String versionExternalNo) {
        this.versionExternalNo = versionExternalNo;
    }
}
