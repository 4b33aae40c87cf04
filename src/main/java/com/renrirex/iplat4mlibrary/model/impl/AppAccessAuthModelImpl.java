/*
 * Fetches an app's record by app code from the MA0000 getAppInfoByAppcode service and hands it to
 * the listener given at construction. getAppAccessAuthInfo builds the request and sends it through
 * the shared Iplat4mHelper agent with the current session's token and user id. The agent later
 * calls getAppAccessAuthCallback by name, which turns the first result row into an AppInfo or
 * reports failure.
 */
package com.renrirex.iplat4mlibrary.model.impl;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.ReflectBeanUtils;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.model.AppAccessAuthModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.presenter.OnAppAccessAuthInfoListener;

import java.util.HashMap;

public class AppAccessAuthModelImpl implements AppAccessAuthModel{
    private final String TAG = AppAccessAuthModelImpl.class.getSimpleName();

    //正式环境下 PLMIM的appcode与开发环境的不一致
    public static final String MING_LU_APP_CODE = "com.renrirex.yellowPageForAndroid" ;
    public static final String MING_LU_APP_CODE_RELEASE = "com.qqtech.imclient" ;

    /**
     * Receives every outcome of the request. It is set only in the constructor and is called
     * without a null check, so it must not be null.
     */
    private OnAppAccessAuthInfoListener mOnAppAccessAuthInfoListener;
    public AppAccessAuthModelImpl(OnAppAccessAuthInfoListener onAppAccessAuthInfoListener){
        this.mOnAppAccessAuthInfoListener = onAppAccessAuthInfoListener;
    }
    @Override
    public void getAppAccessAuthInfo(String appCode) {
        Log.v(TAG, "start");
        EiInfo info = new EiInfo();
        info.set("parameter_compressdata", "false");
        info.set("parameter_encryptdata", "false");
        info.set("projectName", "platmbs");        //MA0000服务为固定参数
        info.set("serviceName", "MA0000");
        info.set("methodName", "getAppInfoByAppcode"); //不同的serviceName对应不同的methodName
        info.set("parameter_appcode", appCode);

        // Query block with one column, appDeviceType at position 0, and one row holding "3". It
        // mirrors HttpAgentServiceModel.setAppDeviceType, which this class does not inherit.
        EiBlockMeta qryMeta = new EiBlockMeta();
        EiColumn appVersion = new EiColumn("appDeviceType");
        appVersion.setPos(0);
        qryMeta.addMeta(appVersion);

        //1 Android 2 IOS 3 Android 和IOS
        HashMap<String, Object> rowMap = new HashMap<String, Object>();
        rowMap.put("appDeviceType", "3");
        EiBlock qryBlock = new EiBlock(EiConstant.queryBlock);
        qryBlock.addBlockMeta(qryMeta);
        qryBlock.addRow(rowMap);
        info.addBlock(qryBlock);
        Log.i(TAG, EiInfo2Json.toJsonString(info));
        Iplat4mHelper iplat4mHelper = Iplat4mHelper.getIplat4mHelper();
        // The helper is started before its agent is read. The token and user id are set on the
        // shared agent before the call so that the request carries the current session.
        iplat4mHelper.start();
        iplat4mHelper.getServiceAgent().httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
        iplat4mHelper.getServiceAgent().httpAgent.setUserID(UserSession.getUserSession().getUserId());
        // The callback is named by a string, so renaming getAppAccessAuthCallback breaks delivery
        // of the reply.
        iplat4mHelper.getServiceAgent().callService(info, this, "getAppAccessAuthCallback");

    }

     public void getAppAccessAuthCallback(EiInfo info) throws Exception{
         Log.i(TAG, EiInfo2Json.toJsonString(info));
         try {
             // Only status 1 counts as success. Any other status, a missing result block or an
             // empty one ends in onFail(0, null). When there are several rows, only row 0 is
             // mapped and passed to onSucc(0, appInfo).
             if (info.getStatus() == 1) {
                 EiBlock resultBlock = info.getBlock(EiConstant.resultBlock);
                 if(resultBlock == null){
                     mOnAppAccessAuthInfoListener.onFail(0, null);
                 }else{
                     if(resultBlock.getRowCount() == 0){
                         mOnAppAccessAuthInfoListener.onFail(0 ,null);
                     }else{
                         AppInfo appInfo = (AppInfo) ReflectBeanUtils.mapToObject(resultBlock.getRow(0), AppInfo.class);
                         mOnAppAccessAuthInfoListener.onSucc(0,appInfo);

                     }
                 }

             } else {
                 mOnAppAccessAuthInfoListener.onFail(0, null);
             }
         }catch (Exception e){

         }
    }
}
