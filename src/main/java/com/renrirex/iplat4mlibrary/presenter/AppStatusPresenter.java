/*
 * Presenter calls that query an app's status, optionally with a boolean check flag, and record a
 * download count.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

public interface AppStatusPresenter {

    void getAppStatus(AppInfo appInfo);

    void getAppStatus(AppInfo appInfo, boolean isCheckTemp);

    /**
     * 下载应用时次数统计
     * @param appInfo
     */
    void downloadNumStatistics(AppInfo appInfo);
}
