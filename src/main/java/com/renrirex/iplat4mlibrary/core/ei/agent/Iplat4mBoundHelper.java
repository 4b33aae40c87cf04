/*
 * Eagerly created singleton that starts two Iplat4mHelper references and routes service and login
 * calls to their service agents.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

/**
 * 绑定服务
 */

public class Iplat4mBoundHelper {

    /**
     * Built when the class loads, so the constructor has started the helpers before the first
     * getInstance call returns.
     */
    private static Iplat4mBoundHelper mInstance = new Iplat4mBoundHelper();
    private Iplat4mHelper mIplat4mHelper  ;
    private Iplat4mHelper mIplat4mAnonymousHelper;    // 匿名调用帮助类 

    /**
     * 调用iplat4m 服务
     */
    public void callService(Object parameter, Object caller, String methodName) {
        // User ID and token are copied from UserSession into the HTTP agent right before each
        // call, so doPost sends the current session.
        mIplat4mHelper.getServiceAgent().httpAgent.setUserID(UserSession.getUserSession().getUserId());
        mIplat4mHelper.getServiceAgent().httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
        mIplat4mHelper.getServiceAgent().callService(parameter, caller, methodName);
    }

    /**
     * 调用iplat4m 服务(匿名调用)
     */
    public void callServiceAnonymous(Object parameter, Object caller, String methodName) {
        // Sets nothing from the session first; the call carries whatever ID and token that agent
        // already holds.
        mIplat4mAnonymousHelper.getServiceAgent().callService(parameter, caller, methodName);
    }

    public Iplat4mBoundHelper (){
        mIplat4mHelper = Iplat4mHelper.getIplat4mHelper();
        mIplat4mHelper.start();
        //匿名实例化
        mIplat4mAnonymousHelper = Iplat4mHelper.getIplat4mHelper();
        mIplat4mAnonymousHelper.start();
    }

    public static Iplat4mBoundHelper getInstance(){
        return mInstance;
    }

    /**
     * 登陆服务
     */
    public void loginAsyn(Object parameter, Object caller, String methodName) {
        mIplat4mHelper.getServiceAgent().loginAsyn(parameter, caller, methodName);
    }
}
