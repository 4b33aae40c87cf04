/*
 * Base for service agents that send a request of type T through an EiHttpAgent and turn the reply
 * back into a T. Subclasses define how T is serialized, parsed and read or written by key.
 * callSync posts and parses on the calling thread. callService runs callSync on a new thread and
 * hands the result, through a Handler, to a receiver method found by reflection. login stores the
 * returned key, vector and token in UserSession and the http agent, and keeps the credentials so
 * callSync can log in again and retry when an EiInfo reply is unauthenticated. httpAgent must be
 * set before any request.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.IPlat4MServiceStatus;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class AbstractEiServiceAgent<T>{
    public static final String TAG = AbstractEiServiceAgent.class.getSimpleName();

    /**
     * Every post and login goes through this agent, so it must be set through setHttpAgent first.
     */
    public EiHttpAgent httpAgent = null;

    public void setHttpAgent(EiHttpAgent httpAgent){
        this.httpAgent = httpAgent;
    }


    /**
     * Credentials from the last login that was accepted or returned unauthenticated. They are
     * cleared on an invalid password or user, and callSync uses them to log in again.
     */
    private EiInfo mLoginEiInfo = null;

    abstract String isEncryptdata(T info);

    abstract String isCompressdata(T info);

    abstract String isSetDataType(T info);

    /**
     * callSync compares this, ignoring case, with "false". Any other text makes callSync return
     * the raw reply bytes instead of a parsed T.
     */
    abstract String isReturnBytes(T info);

    abstract String info2String(T info);

    abstract T parseString2Info(String src);

    /**
     * Writes a value under a key into a T. The base class uses it for the device id, "msg" error
     * text and "returnbytes".
     */
    abstract void set(T info, String key, Object value);

    abstract Object get(T info, String key);

    abstract String info2LogString(T info);

    /**
     * Builds an empty T that wraps byte results before they are handed to the callback.
     */
    abstract T constructInfo();

    /**
     * Builds the T that callSync returns on failure, after filling in its "msg".
     */
    abstract T constructErrorInfo();



    /**
     * 使用异步线程请求服务 ,receiver不可为接口对象
     *
     * @param info
     * @param receiver
     */
    void callService(final T info, final Object receiver,
                       final String callback) {
        //加入deviceid
        if (info != null) {
            set(info, "parameter_deviceid", Constants.DEVICE_ID);

        }

        // 创建 线程通信Handler
        final Handler handler = new Handler() {
            // The Handler is created on the thread that calls callService, so that thread needs a
            // Looper; the callback runs there.
            @Override
            public void handleMessage(Message msg) {
                Object s = msg.obj;
                // A byte array comes from byte mode, and null comes from a failed byte-mode post.
                // Both are wrapped in a new T under "returnbytes" before the callback is called.
                if (s == null || s instanceof byte[]) {
                    Log.i("CALL SERVICE", "RETURN BYTES");

                    try {
                        // The callback must be a public method whose single parameter type is
                        // exactly the runtime class of the request.
                        Method m = receiver.getClass().getMethod(callback, info.getClass());
                        T resultInfo = constructInfo();
                        set(resultInfo, "returnbytes", s);
                        // Reflection or callback errors are only logged, so the receiver is never
                        // told of a failed delivery.
                        m.invoke(receiver, resultInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "CALL SERVICE RETURN BUTYES REFLECT INVOKE METHOD ERROR!"
                                + String.valueOf(e.getClass()));
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Method m = receiver.getClass().getMethod(callback, info.getClass());
                        // Text mode passes the parsed reply, or the error T, straight to the
                        // callback.
                        m.invoke(receiver, s);
                    } catch (Exception e) {
                        Log.e("CALL SERVICE", "REFLECT INVOKE METHOD ERROR!"
                                + String.valueOf(e.getClass()));
                        e.printStackTrace();
                    }
                }
            }
        };

        // 创建工作线程
        new Thread() {
            @Override
            public void run() {
                // Network and parsing run on this worker thread; only the result is handed to the
                // Handler.
                Object s = callSync(info);
                Message msg = handler.obtainMessage(0, s);
                handler.sendMessage(msg);
            }
        }.start();

    }
    public Object callSync(T info) {
        // Built up front so every failure path can fill in its message and return it.
        T resultInfo = constructErrorInfo();
        String isReturnBytes = isReturnBytes(info);
        byte[] bytesResult;

        bytesResult = httpAgent.doPost(info);

        // A failed post returns the error T with a network message in text mode, but null in byte
        // mode.
        if (bytesResult == null) {
            if (isReturnBytes.equalsIgnoreCase(Boolean.toString(false))) {
                set(resultInfo, "msg", "网络操作失败！");
                return resultInfo;
            } else {
                return null;
            }
        }
        if (isReturnBytes.equalsIgnoreCase(Boolean.toString(false))) {
            try {
                // The reply bytes are decoded as UTF-8 before the subclass parses them.
                T parsedInfo = parseString2Info(new String(bytesResult, "utf-8"));

                //response info null
                if (parsedInfo == null) {
                    set(resultInfo, "msg", "编码或数据转换错误！");
                    return resultInfo;
                }

                // The re-login check applies only when the request is an EiInfo.
                if ((info instanceof EiInfo)) {
                    int status = ((EiInfo) parsedInfo).getStatus();
                    //未认证时用保存的登录信息重新登录，成功后再次请求
                    if (status == IPlat4MServiceStatus.UNAUTHENTIFICATION) {
                        // Without saved credentials, the unauthenticated reply is returned as it
                        // is. Otherwise a successful re-login resends the same request
                        // recursively, and a failed one returns the login result instead.
                        if (mLoginEiInfo != null) {
                            EiInfo loginResultInfo = login(mLoginEiInfo);
                            if (loginResultInfo.getStatus() == IPlat4MServiceStatus.SUCCESS) {
                                return callSync(info);
                            } else {
                                return loginResultInfo;
                            }
                        }
                    }
                }

                return parsedInfo;

            } catch (Exception e) {
                e.printStackTrace();
                set(resultInfo, "msg", "编码或数据转换错误！");
                return resultInfo;
            }
        } else {
            // Byte mode skips parsing and the status check entirely.
            return bytesResult;
        }


    }



    public EiInfo login(EiInfo info) {
        EiInfo resultInfo = new EiInfo();
        byte[] bytesResult;
        // Each early failure returns this info with FAILED status and a message.
        EiInfo errorInfo = new EiInfo();
        errorInfo.setStatus(IPlat4MServiceStatus.FAILED);
        if (info == null) {
            errorInfo.setMsg("传入参数为空！");
            return errorInfo;
        }
        // Uses the http agent's separate login post rather than doPost.
        bytesResult = httpAgent.doLoginPost(info);

        if (bytesResult == null) {
            errorInfo.setMsg("服务器访问失败，请稍后再尝试连接！");
            return errorInfo;
        }

        try {
            resultInfo = Json2EiInfo.parse(new String(bytesResult,
                    "utf-8"));
            if (resultInfo == null) {
                Log.v(TAG, "resultEiInfo is null  编码或数据转换错误！");
                errorInfo.setMsg("编码或数据转换错误！");

                return errorInfo;
            }

            Map<?, ?> outData = resultInfo.getAttr();

            //login success or unauthentication
            if (resultInfo.getStatus() > 0
                    || resultInfo.getStatus() == IPlat4MServiceStatus.UNAUTHENTIFICATION) {
                // The session and http agent get a fixed default key and vector, and no token is
                // stored. The credentials are still saved so callSync can log in again later.
                if (resultInfo.getStatus() == IPlat4MServiceStatus.UNAUTHENTIFICATION) {
                    //加密密钥和向量用默认的。
                    String defEncyptKey = "0123456789abcdef";
                    String defEncyptVector = "0123456789abcdef";
                    UserSession us = UserSession.getUserSession();
                    us.setEncryptKey(defEncyptKey);
                    us.setEncryptVector(defEncyptVector);
                    // User id and password come from the request, not from the reply.
                    us.setUserId((String) info.getString("parameter_userid"));

                    us.setPassWord((String) info.getString("parameter_password"));

                    httpAgent.setEncryptKey(defEncyptKey);
                    httpAgent.setEncryptVector(defEncyptVector);
                    mLoginEiInfo = info;

                } else if (outData.containsKey("parameter_usertokenid")
                        && outData.containsKey("parameter_encyptkey")
                        && outData.containsKey("parameter_encyptvector")) {
                    // Reached only when the reply holds token, key and vector. The user name is
                    // read without that check and may be null.
                    UserSession us = UserSession.getUserSession();
                    String newEncryptKey = (String) resultInfo
                            .get("parameter_encyptkey");
                    String newEncryptVector = (String) resultInfo
                            .get("parameter_encyptvector");
                    String newUserTokenId = (String) resultInfo
                            .get("parameter_usertokenid");
                    String newUserName = (String) resultInfo
                            .get("parameter_username");
                    us.setEncryptKey(newEncryptKey);
                    us.setEncryptVector(newEncryptVector);
                    us.setUserTokenId(newUserTokenId);
                    us.setUserId((String) info.getString("parameter_userid"));
                    us.setUserName(newUserName);
                    us.setPassWord((String) info.getString("parameter_password"));

                    // The http agent gets the same key, vector and token, so later posts use them.
                    httpAgent.setEncryptKey(newEncryptKey);
                    httpAgent.setEncryptVector(newEncryptVector);
                    httpAgent.setUsertokenid(newUserTokenId);

                    mLoginEiInfo = info;
                } else {
                    // A success status without all three fields is reported as a failure.
                    errorInfo.setMsg("返回数据格式不完整！");
                    return errorInfo;
                }
            } else {
                // Any other failure clears the http agent's key, vector and token, except when the
                // device is locked.
                if(resultInfo.getStatus() !=IPlat4MServiceStatus.DEVICE_LOCKED){
                    httpAgent.setEncryptKey(null);
                    httpAgent.setEncryptVector(null);
                    httpAgent.setUsertokenid(null);
                }

                // Only these two statuses drop the saved credentials; other failures keep them for
                // a later re-login.
                if(resultInfo.getStatus() == IPlat4MServiceStatus.INVALID_PASSWORD
                        ||resultInfo.getStatus() == IPlat4MServiceStatus.INVALID_USER){
                    //logininfo set null

                    mLoginEiInfo = null;
                }

            }
        } catch (Exception e) {
            Log.v(TAG, "catch exception  编码或数据转换错误！");
            errorInfo.setMsg("编码或数据转换错误！");
            return errorInfo;
        }
        // For failure statuses that raised no exception, the parsed reply itself is returned
        // rather than errorInfo.
        return resultInfo;
    }

    /**
     * Runs login on a new thread and calls the receiver's public callback, which takes an EiInfo,
     * on the Handler's thread. Reflection errors are only logged.
     */
    public void loginAsyn(final EiInfo info, final Object receiver,
                          final String callback) {

        // 创建 线程通信Handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Object s = msg.obj;
                if (s != null && (s instanceof EiInfo)) {
                    try {
                        Method m = receiver.getClass().getMethod(callback,
                                EiInfo.class);
                        m.invoke(receiver, (EiInfo) s);
                    } catch (Exception e) {
                        Log.i("LOGIN ASYNC", "REFLECT INVOKE METHOD ERROR!"
                                + String.valueOf(e.getClass()));
                    }
                }
            }
        };

        // 创建工作线程
        new Thread() {
            @Override
            public void run() {
                EiInfo s = login(info);
                Message msg = handler.obtainMessage(0, s);
                handler.sendMessage(msg);
            }
        }.start();
    }
}
