/*
 * Declares the presenter request for access-authorization information for an application code.
 */
package com.renrirex.iplat4mlibrary.presenter;

public interface AppAccessAuthPresenter {
    //获取应用访问鉴权信息
    void getAppAccessAuthInfo(String appCode);
}
