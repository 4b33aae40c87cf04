/*
 * Callback for access-authorization results: success brings an isAllow value and the AppInfo, and
 * failure brings a reason code and EiInfo.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

/*
* 应用访问鉴权信息回调
* */
public interface OnAppAccessAuthInfoListener {

    void onSucc(int isAllow, AppInfo appInfo);

    void onFail(int reasonCode, EiInfo eiInfo);
}
