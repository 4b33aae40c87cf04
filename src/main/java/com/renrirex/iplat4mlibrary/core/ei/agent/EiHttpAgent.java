/*
 * Sends service requests to a remote endpoint over HTTP with OkHttp, either as ordinary calls
 * through doPost or as logins through doLoginPost. doPost asks the AbstractEiServiceAgent
 * registered for the parameter's class how to serialize it and whether to encrypt or compress it.
 * It then builds a form post with the session fields and undoes whatever compression and
 * encryption the response headers report. All instances share one static OkHttpClient, which
 * initOkHttp creates lazily before each call, so a release in between does no harm. Errors are
 * logged or printed and reported as a null result.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Base64;
import com.renrirex.iplat4mlibrary.core.uitls.CompressUtility;
import com.renrirex.iplat4mlibrary.core.uitls.EncryptUtility;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EiHttpAgent {

    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCRYPTION_ENCODING = "Encryption-Encoding";

    /**
     * Static, so one client and its connection pool serve every instance; setOkHttpClient replaces
     * it for all of them.
     */
    private static OkHttpClient mOkHttpClient;
    private String loginService = "";
    private String agentService = "";
    /**
     * Sent as parameter_usertokenid by doPost; Iplat4mBoundHelper.callService copies it from
     * UserSession before each authenticated call.
     */
    private String mUsertokenid = "";
    private static final String TAG = EiHttpAgent.class.getSimpleName();
    public EiHttpAgent() {
        initOkHttp();
    }

    public void setLoginService(String service) {
        this.loginService = service;
    }

    public void setAgentService(String service) {
        this.agentService = service;
    }

    public String getUserTokenID() {
        return mUsertokenid;
    }

    public void setUsertokenid(String usertokenid) {
        this.mUsertokenid = usertokenid;
    }

    public String getUserID() {
        return mUserid;
    }

    public void setUserID(String userid) {
        this.mUserid = userid;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String key) {
        this.mEncryptKey = key;
    }

    public String getEncryptVector() {
        return mEncryptVector;
    }

    public void setEncryptVector(String vector) {
        this.mEncryptVector = vector;
    }

    private String mUserid = "";
    /**
     * Key and vector passed to EncryptUtility; doPost overwrites both from UserSession before
     * encrypting, and responses are decrypted with whatever values they hold at that point.
     */
    private String mEncryptKey = "0123456789abcdef";
    private String mEncryptVector = "0123456789abcdef";

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        EiHttpAgent.mOkHttpClient = okHttpClient;
    }

    public  void initOkHttp(){
        // Builds a client only when none exists, so a client installed through setOkHttpClient is
        // kept; both timeouts are 60 seconds.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().
                    connectTimeout(60, TimeUnit.SECONDS).
                    readTimeout(60, TimeUnit.SECONDS).
                    build();
        }
    }

    public void releaseOkHttp(){
        // Drops the shared client for every instance; the next doPost or doLoginPost rebuilds one
        // through initOkHttp.
        mOkHttpClient = null;
    }

    /**
     * 利用POST方式调用远程服务接口
     *
     * @param parameter 接口参数对象
     * @return 远程接口返回数据
     */
    public byte[] doPost(Object parameter)  {
        // The agent is chosen by the parameter's runtime class name, and it decides serialization
        // and the encrypt, compress and data-type flags.
        AbstractEiServiceAgent agent = AgentMap.getClazz().get(parameter.getClass().getName());
        Response response = null;
        String contentEncoding = null;
        String acceptEncoding = null;

        try {
            String params = agent.info2String(parameter);
            Log.v(TAG, "服务调用日志::input length " + params.length());
            Log.v(TAG, "服务调用日志:: " + parameter.getClass().getName());
            Log.v(TAG, "Agent 地址"+ agentService);
            byte[] data = params.getBytes("utf-8");

            // 是否需要对请求数据进行加密和压缩
            contentEncoding = agent.isEncryptdata(parameter);
            acceptEncoding = agent.isCompressdata(parameter);

            // Request transforms run in a fixed order: encrypt, then compress, then Base64. The
            // response is undone in reverse order: inflate, then decrypt.
            if (contentEncoding != null || acceptEncoding != null) {

                // Only the exact string "true" enables encryption; any other non-null flag is
                // normalized to "false" for the header.
                if (contentEncoding != null && "true".equals(contentEncoding)) {

                    // This local token, not the field, decides whether encryption can happen;
                    // without a session token the body goes out unencrypted and the header says
                    // "false".
                    String mUsertokenid = UserSession.getUserSession().getUserTokenId();
                    // 如果没有拿到token，将contentEncoding设置false
                    if(mUsertokenid == null || mUsertokenid.isEmpty()){
                        contentEncoding = "false";
                    } else {
                        // The key and vector are refreshed from the session and kept in the
                        // fields, so the response decryption below uses the same pair.
                        mEncryptKey = UserSession.getUserSession().getEncryptKey();
                        mEncryptVector = UserSession.getUserSession().getEncryptVector();
                        data = EncryptUtility.encrypt(data, this.mEncryptKey, this.mEncryptVector);
                        if (data == null) {
                            Log.e(this.getClass().getName(), "加密错误！");
                            return null;
                        }
                    }
                } else if (contentEncoding != null) {
                    contentEncoding = "false";
                }

                // Compression follows the same rule: "true" gzips the bytes, which may already be
                // encrypted, and any other value becomes "false".
                if (acceptEncoding != null
                        && "true".equals(acceptEncoding)) {

                    data = CompressUtility.deflateDataGZip(data);
                    if (data == null) {
                        Log.e(this.getClass().getName(), "压缩错误！");
                        return null;
                    }
                } else if (acceptEncoding != null) {
                    acceptEncoding = "false";
                }
                // Base64 replaces the text only when bytes were actually encrypted or compressed;
                // otherwise params stays the string from info2String.
                if (contentEncoding != null && "true".equals(contentEncoding)) {
                    params = new String(Base64.encode(data));
                } else if (acceptEncoding != null && "true".equals(acceptEncoding)) {
                    params = new String(Base64.encode(data));
                }

            }

           //请求参数
            FormBody.Builder builder = new FormBody.Builder();
            // The field value is sent here, not the session token read above; null fields are left
            // out, but empty strings are still sent.
            if (mUsertokenid != null){
                builder.add("parameter_usertokenid", mUsertokenid);
            }
            builder.add("parameter_postdata", params);
            builder.add("parameter_deviceid", Constants.DEVICE_ID);
            if (mUserid != null) {
                builder.add("parameter_userid", mUserid);
            }
            builder.add("appcode", Constants.AGENT_APP_CODE);

            // Only agents that return a data type add this field; EiInfoEiServiceAgent always
            // returns null.
            String dataType = agent.isSetDataType(parameter);
            if (dataType != null) {
                builder.add("datatype", dataType);
            }

            Log.i(TAG,"doPost connection timeout setting: "+60);

            FormBody body =  builder.build();
            Request.Builder b3 = new Request.Builder().url(agentService).post(body);
            // Both headers are always present and default to "false" when the agent gave no flag.
            if (contentEncoding != null) {
                b3.addHeader(ENCRYPTION_ENCODING, contentEncoding);
            }
            else {
                b3.addHeader(ENCRYPTION_ENCODING, "false");// 请求参数不加密
            }

            if(acceptEncoding != null){
                b3.addHeader(ACCEPT_ENCODING, acceptEncoding);
            }else {
                b3.addHeader(ACCEPT_ENCODING, "false");
            }
           Request request = b3.build();
            // Recreates the shared client if releaseOkHttp ran after construction.
            initOkHttp();
           // Blocks the current thread; the finally block closes the response on every path.
           response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                data = response.body().bytes();
                Log.v(TAG, "返回数据的长度："+data.length);
                String accept_encoding =  response.header(ACCEPT_ENCODING);//返回数据的压缩格式
                // The server reports its own encoding in response headers ("gzip" and
                // "encryption", compared ignoring case), regardless of what the request asked for.
                if (!TextUtils.isEmpty(accept_encoding) && accept_encoding.equalsIgnoreCase("gzip")) {

                    data = CompressUtility.inflateDataGZip(data);

                }
                String encryption_encoding = response.header(ENCRYPTION_ENCODING);//返回数据的加密格式
                if (!TextUtils.isEmpty(encryption_encoding) && encryption_encoding.equalsIgnoreCase("encryption")) {

                    data = EncryptUtility.decrypt(data, this.mEncryptKey, this.mEncryptVector);

                }

                Log.d(TAG,(Thread.currentThread().getName() + ":doPost success!"));
                // Decoded only to log the character count; the raw bytes are returned.
                String dataString = new String(data, "utf-8");
                Log.i(TAG, "返回数据字符数：" + dataString.length());

                return data;
            } else {
                // Any non-2xx status yields null; the status code is only logged.
                Log.d(TAG, Thread.currentThread().getName() + ":doPost error! ErrorCode = " + response.code());

                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }finally{
            if(response != null){
                response.close();
            }
        }
    }

    /**
     * 登陆方式调用远程服务接口
     *
     * @param parameter 请求参数
     * @return 登陆结果
     */
    public byte[] doLoginPost(EiInfo parameter)  {
        Response response = null;
        try {
            // Login always serializes with EiInfo2Json, whatever agent is registered; the agent is
            // used only for its compression flag.
            AbstractEiServiceAgent agent = AgentMap.getClazz().get(parameter.getClass().getName());

            String acceptEncoding = agent.isCompressdata(parameter);
            byte[] data = EiInfo2Json.toJsonString(parameter).getBytes("utf-8");

            // Unlike doPost, compression here is triggered by the value "gzip", which
            // EiInfoEiServiceAgent returns by default.
            if (acceptEncoding != null && acceptEncoding.equals("gzip")) {
                data = CompressUtility.deflateDataGZip(data);
                if (data == null) {
                    Log.e(TAG, "压缩错误！");
                    return null;
                }
            }

            // The body is Base64 encoded even when it was not compressed, and it is never
            // encrypted.
            String params = new String(Base64.encode(data));

            // Every attr entry becomes its own form field next to parameter_postdata, with its
            // value converted by toString.
            Map attr = parameter.getAttr();
            Iterator iterator = attr.keySet().iterator();
            FormBody.Builder builder = new FormBody.Builder();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = attr.get(key).toString();
                builder.add(key, value);
            }
            builder.add("parameter_postdata",params);

            FormBody body =builder.build();

            // An empty login URL falls back to Iplat4mHelper's default, which is kept in the field
            // for later calls; if both are empty, the request cannot be built and the catch
            // returns null.
            if ((this.loginService == null) || TextUtils.isEmpty(loginService)) {
                if ((Iplat4mHelper.getLoginServiceDef() != null) && !TextUtils.isEmpty(Iplat4mHelper.getLoginServiceDef()))  {
                    this.loginService = Iplat4mHelper.getLoginServiceDef();
                }
            }

            Request.Builder b3 = new Request.Builder().url(loginService).post(body);
            // Only Accept-Encoding is set, and only when the agent gave a flag; no
            // Encryption-Encoding header is sent.
            if (acceptEncoding != null) {
                b3.addHeader(ACCEPT_ENCODING, acceptEncoding);
            }
            Request request =b3.build();
            initOkHttp();
             response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                data = response.body().bytes();

                String accept_encoding = response.header(ACCEPT_ENCODING);
                // Login responses only have gzip undone; there is no decryption step.
                if (!TextUtils.isEmpty(accept_encoding) && accept_encoding.equalsIgnoreCase("gzip")) {
                    data = CompressUtility.inflateDataGZip(data);
                }

                Log.d(TAG,(Thread.currentThread().getName() + "doLoginPost success!"));
                String dataString = new String(data, "utf-8");
                Log.i(TAG, "返回数据字符数：" + dataString.length());

                return data;
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(response != null){
                response.close();
            }
        }
    }
}
