/*
 * Sends the login request and reports only whether it succeeded. doLogin stores the callback and
 * sends the parameters to the login path, naming loginCallback as the handler. That handler
 * accepts the login only when both status levels read "1" and the inner "data" array has at least
 * one element. The data itself is never passed to the caller.
 */
package com.renrirex.sgrydt.datasource;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LoginDataSource
 * @Description: 登录业务处理类
 */

public class LoginDataSource extends BaseDataSource {
    private static final String TAG = "LoginDataSource";
    //登录接口
    private String loginServiceName = "/netLoginNew";
    //登录回调
    private LoginCallback loginCallback;
    /**
     * 登录service
     *
     * @param loginRequestParams 登录传参
     * @param wbsCallback        登录回调函数接口，登录成功：wbsCallback.onSuccess();
     *                           ，登录失败：wbsCallback.onWbsCallFailed(message);
     */
    public void doLogin(JSONObject loginRequestParams, LoginCallback wbsCallback) {
        loginCallback = wbsCallback;
        sendRequest(loginServiceName, loginRequestParams, wbsCallback, "loginCallback");
    }

    /**
     * 自定义接口回调，登录成功时，二次解析数据
     *
     * @param response 登录业务返回数据
     */
    public void loginCallback(JSONObject response) {
        // Only the reply's length is logged, not its contents.
        Log.i(TAG,"length " + response.toString().length());
        try {
            if("1".equals(response.getString("status"))){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){
                    JSONArray dataArray = data.getJSONArray("data");
                    // An empty array counts as failure:
                    // {"status":"1","data":{"status":"1","data":[]}} reports 数据加载失败，请重试.
                    if (dataArray.length() > 0) {
                        if (loginCallback != null) {
                            loginCallback.onSuccess();
                        }
                    }else{
                        if(loginCallback != null) loginCallback.onWbsCallFailed("数据加载失败，请重试");
                    }
                }else{
                    String msg = data.getString("message");
                    if(loginCallback != null){
                        loginCallback.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                // A missing "msg" throws and reports "Data error." instead of the fallback.
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(loginCallback != null) loginCallback.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(loginCallback != null) loginCallback.onWbsCallFailed("Data error.");
        }
    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback extends BaseWbsCallback{
        void onSuccess();  // 成功
    }

}
