/*
 * Callback for app status queries: onSucc receives a status code with the AppStatus, and onFail
 * receives a reason code with the EiInfo response.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;

public interface AppStatusListener {
    
    int CHECK_STATUS_NOT_ON_SERVING = 0;
    int CHECK_STATUS_ON_SERVING = 1;

    void onSucc(int appStatusCode, AppStatus appStatus);

    void onFail(int reasonCode, EiInfo eiInfo);
}
