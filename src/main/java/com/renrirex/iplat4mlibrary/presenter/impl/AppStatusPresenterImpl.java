/*
 * Connects an app status view to its model. Status queries and download counting go to a model
 * that is created with this presenter as its listener. A successful status result is handed to the
 * view's openOrDownloadAPP together with its code and AppStatus.
 */
package com.renrirex.iplat4mlibrary.presenter.impl;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.AppStatusModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.model.impl.AppStatusModelImpl;
import com.renrirex.iplat4mlibrary.presenter.AppStatusListener;
import com.renrirex.iplat4mlibrary.presenter.AppStatusPresenter;
import com.renrirex.iplat4mlibrary.view.AppStatusView;

public class AppStatusPresenterImpl implements AppStatusPresenter,AppStatusListener{

    private AppStatusView mAppStatusView;
    private AppStatusModel mAppStatusModel;

    public AppStatusPresenterImpl(AppStatusView appStatusView) {
        mAppStatusView = appStatusView;
        mAppStatusModel = new AppStatusModelImpl(this);
    }

    @Override
    public void getAppStatus(AppInfo appInfo) {
        // The one-argument form always passes false as the check flag.
        getAppStatus(appInfo, false);
    }

    @Override
    public void getAppStatus(AppInfo appInfo, boolean isCheckServing) {
        // Both query forms end in the model's getOrdinaryAppStatus, which receives the flag
        // unchanged.
        mAppStatusModel.getOrdinaryAppStatus(appInfo, isCheckServing);
    }

    @Override
    public void downloadNumStatistics(AppInfo appInfo) {
        mAppStatusModel.downloadNumStatistics(appInfo);
    }

    @Override
    public void onSucc(int appStatusCode, AppStatus appStatus) {
        mAppStatusView.openOrDownloadAPP(appStatusCode, appStatus);
    }

    @Override
    public void onFail(int reasonCode, EiInfo eiInfo) {
    }
}
