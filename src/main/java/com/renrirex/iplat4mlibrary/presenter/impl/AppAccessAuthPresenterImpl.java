/*
 * Connects an access-authorization view to its model. A request for an app code is forwarded to
 * the model, and the result comes back through this object's listener methods, both of which end
 * in the view's openApp.
 */
package com.renrirex.iplat4mlibrary.presenter.impl;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.AppAccessAuthModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.impl.AppAccessAuthModelImpl;
import com.renrirex.iplat4mlibrary.presenter.AppAccessAuthPresenter;
import com.renrirex.iplat4mlibrary.presenter.OnAppAccessAuthInfoListener;
import com.renrirex.iplat4mlibrary.view.AppAccessAuthView;

public class AppAccessAuthPresenterImpl implements AppAccessAuthPresenter,OnAppAccessAuthInfoListener{
    private AppAccessAuthModel mAppAccessAuthModel;
    private AppAccessAuthView mAppAccessAuthView;

    public AppAccessAuthPresenterImpl(AppAccessAuthView appAccessAuthView) {
        mAppAccessAuthView = appAccessAuthView;
        // The model is built with this presenter as its listener, so its results arrive in onSucc
        // or onFail below.
        mAppAccessAuthModel = new AppAccessAuthModelImpl(this);
    }

    @Override
    public void getAppAccessAuthInfo(String appCode) {
        mAppAccessAuthModel.getAppAccessAuthInfo(appCode);
    }

    @Override
    public void onSucc(int isAllow, AppInfo appInfo) {
        mAppAccessAuthView.openApp(appInfo);
    }

    @Override
    public void onFail(int reasonCode, EiInfo eiInfo) {
        // Failure reaches the view as a null AppInfo, so openApp has to accept null.
        mAppAccessAuthView.openApp(null);
    }
}
