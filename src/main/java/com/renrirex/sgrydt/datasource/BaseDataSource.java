/*
 * Turns a service id plus parameters into an OkHttp request, sends it through the shared NetWork
 * singleton, and routes the outcome back to the thread that made the call. Each send method first
 * creates a Handler, then builds a request with one of the generat*Request builders. Its
 * NetWorkCallback posts either a what=0 failure message carrying a text or a what=1 success
 * message carrying the raw body and a method name. On the handler thread, a success body is parsed
 * as a JSONObject and handed by reflection to the public subclass method with that name, while
 * failures go to the BaseWbsCallback. The host depends on the auth flag and on the two static
 * switches, which are read each time a request is built.
 */
package com.renrirex.sgrydt.datasource;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.net.NetWork;
import com.renrirex.sgrydt.net.NetWorkCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses receive success results through their own public methods that take a single
 * JSONObject; the name of such a method is passed to each send method as onSuccessCallbackMethod.
 */
public class BaseDataSource {

    /**
     * Static and shared by every instance; when true, non-auth POST requests go to gateway-r
     * instead of gateway-r2. It is read when a request is built, so changing it affects only
     * requests built afterwards; generatGetRequest does not read it.
     */
    public static boolean SWITCHAPIURL = false;
    /**
     * Static switch for the auth-side host: true selects gateway-c2 and false selects gateway-c,
     * in every builder that takes the auth or CanY path. It is also read when a request is built.
     */
    public static boolean SWITCHAPIURLC = false;

    /**
     * Failure-only callback; success results never come through here but through the reflected
     * subclass method.
     */
    public interface BaseWbsCallback{
        /**
         * Runs on the handler's thread with either the network layer's error message or the fixed
         * text "请求失败" for an empty body or an unparseable one.
         */
        public void onWbsCallFailed(String errorMsg);
    }

    protected void sendRequest( final String wbsServiceId, final JSONObject wbsRequestParamJson, final BaseWbsCallback BaseWbsCallback, final String onSuccessCallbackMethod){
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // on a thread that has one, usually the main thread; both callbacks then run there. The
        // same handler code is repeated in the four other send methods, so a change here has to be
        // made in each.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                // what=0 carries a String error and what=1 carries the Map built in success(); no
                // other codes are posted.
                switch (msg.what){
                    case 0:
                        String responseString = (String) msg.obj;
                        if(BaseWbsCallback != null){
                            BaseWbsCallback.onWbsCallFailed(responseString);
                        }
                        break;
                    case 1:
                        try {
                            // The map holds exactly the two keys put in success(), so both lookups
                            // return the values stored there.
                            Map<String,String> tempMap = (Map<String, String>) msg.obj;
                            String onSuccessCallbackMethod = (String) tempMap.get("wbsCallbackMethod");
                            String responseString1 = tempMap.get("responseString");
                            // Only a JSON object parses here; a body such as "[1,2]" or the plain
                            // text "ok" throws JSONException and is reported as "请求失败" instead.
                            JSONObject responseStirngJSONObject = new JSONObject(responseString1);
                            // A reflection failure inside onCallbackSuccess is logged there and is
                            // not sent to BaseWbsCallback, so the caller hears nothing in that
                            // case.
                            onCallbackSuccess(onSuccessCallbackMethod, responseStirngJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(BaseWbsCallback != null){
                                BaseWbsCallback.onWbsCallFailed("请求失败");
                            }
                        }
                        break;
                }
            }
        };
        // The NetWorkCallback methods only post messages to handler, so callbacks are delivered on
        // the handler's thread whichever thread NetWork calls them on.
        NetWork.getInstance().sendRequest(generatPostRequest(wbsServiceId, wbsRequestParamJson, false), new NetWorkCallback() {
            @Override
            public void success(String respons, Response response, Object... args) {
                String resposeString = respons;
                // TextUtils.isEmpty is true for both null and "", so either one becomes a failure.
                if (!TextUtils.isEmpty(resposeString)) {
                    try {
                        // When response or its request is null, no message is posted, and neither
                        // the success method nor onWbsCallFailed is called.
                        if (response != null && response.request() != null) {
                            // obtainMessage takes a pooled Message that is already targeted at
                            // handler.
                            Message message=handler.obtainMessage();
                            Map<String,String> tempMap = new HashMap<String,String>();
                            tempMap.put("wbsCallbackMethod",onSuccessCallbackMethod);
                            tempMap.put("responseString",resposeString);
                            message.what = 1;
                            message.obj=tempMap;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception while building or sending the success message is turned
                        // into the generic failure text.
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                } else {
                    // The failure is posted only when a callback exists, since a what=0 message
                    // has no other effect.
                    if(BaseWbsCallback != null){
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                }
            }



            @Override
            public void fail(int errorCode, String errorMsg, Object... args) {
                // errorCode is dropped; only errorMsg reaches onWbsCallFailed.
                Message message=handler.obtainMessage(0,errorMsg);
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Same flow as the JSONObject overload, but the caller supplies the "data" form value as a
     * ready-made string, posted to the non-auth host.
     */
    protected void sendRequest( final String wbsServiceId, final String wbsRequestParamString, final BaseWbsCallback baseWbsCallback, final String onSuccessCallbackMethod){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what){
                    case 0:
                        String responseString = (String) msg.obj;
                        if(baseWbsCallback != null){
                            baseWbsCallback.onWbsCallFailed(responseString);
                        }
                        break;
                    case 1:
                        try {
                            Map<String,String> tempMap = (Map<String, String>) msg.obj;
                            String onSuccessCallbackMethod = (String) tempMap.get("wbsCallbackMethod");
                            String responseString1 = tempMap.get("responseString");
                            JSONObject responseStirngJSONObject = new JSONObject(responseString1);
                            onCallbackSuccess(onSuccessCallbackMethod, responseStirngJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(baseWbsCallback != null){
                                baseWbsCallback.onWbsCallFailed("请求失败");
                            }
                        }
                        break;
                }
            }
        };
        // auth=false here too, so the target follows SWITCHAPIURL: gateway-r when true, gateway-r2
        // when false.
        NetWork.getInstance().sendRequest(generatPostRequest(wbsServiceId, wbsRequestParamString, false), new NetWorkCallback() {
            @Override
            public void success(String respons, Response response, Object... args) {
                String resposeString = respons;
                if (!TextUtils.isEmpty(resposeString)) {
                    try {
                        if (response != null && response.request() != null) {
                            Message message=handler.obtainMessage();
                            Map<String,String> tempMap = new HashMap<String,String>();
                            tempMap.put("wbsCallbackMethod",onSuccessCallbackMethod);
                            tempMap.put("responseString",resposeString);
                            message.what = 1;
                            message.obj=tempMap;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                } else {
                    if(baseWbsCallback != null){
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                }
            }



            @Override
            public void fail(int errorCode, String errorMsg, Object... args) {
                Message message=handler.obtainMessage(0,errorMsg);
                handler.sendMessage(message);
            }
        });
    }

    protected void sendRequestPost( final String wbsServiceId, final FormBody.Builder wbsRequestParamBuilder, final BaseWbsCallback baseWbsCallback, final String onSuccessCallbackMethod){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what){
                    case 0:
                        String responseString = (String) msg.obj;
                        if(baseWbsCallback != null){
                            baseWbsCallback.onWbsCallFailed(responseString);
                        }
                        break;
                    case 1:
                        try {
                            Map<String,String> tempMap = (Map<String, String>) msg.obj;
                            String onSuccessCallbackMethod = (String) tempMap.get("wbsCallbackMethod");
                            String responseString1 = tempMap.get("responseString");
                            JSONObject responseStirngJSONObject = new JSONObject(responseString1);
                            onCallbackSuccess(onSuccessCallbackMethod, responseStirngJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(baseWbsCallback != null){
                                baseWbsCallback.onWbsCallFailed("请求失败");
                            }
                        }
                        break;
                }
            }
        };
        // The builder is built inside generatPostRequestCanY, so fields added to it after this
        // call are not in the request.
        NetWork.getInstance().sendRequest(generatPostRequestCanY(wbsServiceId, wbsRequestParamBuilder), new NetWorkCallback() {
            @Override
            public void success(String respons, Response response, Object... args) {
                String resposeString = respons;
                if (!TextUtils.isEmpty(resposeString)) {
                    try {
                        if (response != null && response.request() != null) {
                            Message message=handler.obtainMessage();
                            Map<String,String> tempMap = new HashMap<String,String>();
                            tempMap.put("wbsCallbackMethod",onSuccessCallbackMethod);
                            tempMap.put("responseString",resposeString);
                            message.what = 1;
                            message.obj=tempMap;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                } else {
                    if(baseWbsCallback != null){
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                }
            }



            @Override
            public void fail(int errorCode, String errorMsg, Object... args) {
                Message message=handler.obtainMessage(0,errorMsg);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Posts wbsRequestParamString as a raw application/json body, not as a form field, to the
     * auth-side host.
     */
    protected void sendRequestPost( final String wbsServiceId, final String wbsRequestParamString, final BaseWbsCallback baseWbsCallback, final String onSuccessCallbackMethod){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what){
                    case 0:
                        String responseString = (String) msg.obj;
                        if(baseWbsCallback != null){
                            baseWbsCallback.onWbsCallFailed(responseString);
                        }
                        break;
                    case 1:
                        try {
                            Map<String,String> tempMap = (Map<String, String>) msg.obj;
                            String onSuccessCallbackMethod = (String) tempMap.get("wbsCallbackMethod");
                            String responseString1 = tempMap.get("responseString");
                            JSONObject responseStirngJSONObject = new JSONObject(responseString1);
                            onCallbackSuccess(onSuccessCallbackMethod, responseStirngJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(baseWbsCallback != null){
                                baseWbsCallback.onWbsCallFailed("请求失败");
                            }
                        }
                        break;
                }
            }
        };
        // Unlike sendRequest(String ...), which wraps the string in a "data" form field for the
        // non-auth host, this path sends the string as the whole body.
        NetWork.getInstance().sendRequest(generatPostRequestCanY(wbsServiceId, wbsRequestParamString), new NetWorkCallback() {
            @Override
            public void success(String respons, Response response, Object... args) {
                String resposeString = respons;
                if (!TextUtils.isEmpty(resposeString)) {
                    try {
                        if (response != null && response.request() != null) {
                            Message message=handler.obtainMessage();
                            Map<String,String> tempMap = new HashMap<String,String>();
                            tempMap.put("wbsCallbackMethod",onSuccessCallbackMethod);
                            tempMap.put("responseString",resposeString);
                            message.what = 1;
                            message.obj=tempMap;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                } else {
                    if(baseWbsCallback != null){
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                }
            }



            @Override
            public void fail(int errorCode, String errorMsg, Object... args) {
                Message message=handler.obtainMessage(0,errorMsg);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Issues a GET whose host depends on auth. wbsRequestParamValString is appended as the query
     * string as it stands, so it must already be encoded, for example "a=1&b=2".
     */
    protected void sendGetRequest( final String wbsServiceId, final String wbsRequestParamValString, final BaseWbsCallback baseWbsCallback, final String onSuccessCallbackMethod, boolean auth){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what){
                    case 0:
                        String responseString = (String) msg.obj;
                        if(baseWbsCallback != null){
                            baseWbsCallback.onWbsCallFailed(responseString);
                        }
                        break;
                    case 1:
                        try {
                            Map<String,String> tempMap = (Map<String, String>) msg.obj;
                            String onSuccessCallbackMethod = (String) tempMap.get("wbsCallbackMethod");
                            String responseString1 = tempMap.get("responseString");
                            JSONObject responseStirngJSONObject = new JSONObject(responseString1);
                            onCallbackSuccess(onSuccessCallbackMethod, responseStirngJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(baseWbsCallback != null){
                                baseWbsCallback.onWbsCallFailed("请求失败");
                            }
                        }
                        break;
                }
            }
        };

        // auth is forwarded unchanged, so auth=true goes to gateway-c or gateway-c2 and auth=false
        // goes to gateway-r2.
        NetWork.getInstance().sendRequest(generatGetRequest(wbsServiceId, wbsRequestParamValString, auth), new NetWorkCallback() {
            @Override
            public void success(String respons, Response response, Object... args) {
                String resposeString = respons;
                if (!TextUtils.isEmpty(resposeString)) {
                    try {
                        if (response != null && response.request() != null) {
                            Message message=handler.obtainMessage();
                            Map<String,String> tempMap = new HashMap<String,String>();
                            tempMap.put("wbsCallbackMethod",onSuccessCallbackMethod);
                            tempMap.put("responseString",resposeString);
                            message.what = 1;
                            message.obj=tempMap;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                } else {
                    if(baseWbsCallback != null){
                        Message message=handler.obtainMessage(0,"请求失败");
                        handler.sendMessage(message);
                    }
                }
            }



            @Override
            public void fail(int errorCode, String errorMsg, Object... args) {
                Message message=handler.obtainMessage(0,errorMsg);
                handler.sendMessage(message);
            }
        });
    }


    // Invokes the subclass method named onSuccessCallbackMethod via reflection
    private void onCallbackSuccess(String onSuccessCallbackMethod, JSONObject responseStirngJSONObject){
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // type is exactly JSONObject. A misspelled name, a non-public method or another
            // parameter type throws NoSuchMethodException, and an exception thrown by the target
            // method arrives wrapped in InvocationTargetException.
            this.getClass().getMethod(onSuccessCallbackMethod, responseStirngJSONObject.getClass()).invoke(this, responseStirngJSONObject);
        } catch (Exception ex) {
            Log.e("CALL SERVICE", "REFLECT INVOKE METHOD ERROR!" + ex.getClass() +"");
            ex.printStackTrace();
        }
    }

    /**
     * Wraps paramJson in an envelope: an "attr" object describing the call, the payload under
     * "data", status 0, and empty "msg" and "detailMsg". put can throw JSONException, which is
     * passed to the caller.
     */
    protected JSONObject generatPostParamJson(String wbsServiceId, JSONObject paramJson) throws JSONException {
        JSONObject requestParamsJson = new JSONObject();
        JSONObject attrJson = new JSONObject();
        // The flags are stored as the strings "false" rather than JSON booleans, and serviceName
        // carries wbsServiceId.
        attrJson.put("parameter_encryptdata" , "false");
        attrJson.put("parameter_compressdata" , "false");
        attrJson.put("projectName" , "sgrydtauth");
        attrJson.put("serviceName" , wbsServiceId);
        attrJson.put("methodName" , "");
        attrJson.put("requestType" , "post");
        attrJson.put("datatype" , "json/json");
        requestParamsJson.put("attr" , attrJson);
        // paramJson is nested as an object; with Android's JSONObject, a null value removes the
        // key instead of storing it.
        requestParamsJson.put("data" , paramJson);
        requestParamsJson.put("status" , 0);
        requestParamsJson.put("msg" , "");
        requestParamsJson.put("detailMsg" , "");
        return requestParamsJson;
    }

    /**
     * Static, so it can be built without an instance; returns a GET-style envelope with a fixed
     * serviceName and no status fields.
     */
    public static JSONObject generatGetParamJson(){
        JSONObject tempJson = new JSONObject();
        JSONObject attrJson = new JSONObject();
        try {
            attrJson.put("parameter_encryptdata" , "false");
            attrJson.put("parameter_compressdata" , "false");
            attrJson.put("projectName" , "sgrydtauth");
            attrJson.put("serviceName" , "auth?password=YOUR_PASSWORD&userName=admin");
            attrJson.put("methodName" , "");
            attrJson.put("requestType" , "get");
            attrJson.put("datatype" , "json/json");
            tempJson.put("attr" , attrJson);
            // data holds the string "{}" produced by toString, not a nested object as in
            // generatPostParamJson.
            tempJson.put("data" , new JSONObject().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            tempJson = new JSONObject();
        }
        return tempJson;
    }

    /**
     * Builds an auth-side POST from form fields and tags it with the runtime subclass's simple
     * name, as every POST builder here does.
     */
    protected Request generatPostRequestCanY(String wbsServiceId, FormBody.Builder wbsRequestParamBuilder){
        Log.i("request param：",wbsRequestParamBuilder.toString());
        // build() takes the fields that have been added to the builder up to this point.
        RequestBody requestBody = wbsRequestParamBuilder.build();
        String url = "";
        // SWITCHAPIURLC true selects gateway-c2, otherwise gateway-c; the CanY builders have no
        // non-auth branch.
        if(SWITCHAPIURLC == true){
            url = "http://gateway-c2.example:8193" + wbsServiceId;
        }else{
            url = "http://gateway-c.example:8193" + wbsServiceId;
        }
        Log.d("测试 网络请求url" , url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(this.getClass().getSimpleName())
                .build();
        return request;
    }

    /**
     * Sends wbsRequestParamString verbatim as a UTF-8 JSON body; only its length is logged, not
     * its content.
     */
    protected Request generatPostRequestCanY(String wbsServiceId, String wbsRequestParamString){
        Log.i("request param：","length " + wbsRequestParamString.toString().length());
        // The string is not checked as JSON; whatever text is passed becomes the body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), wbsRequestParamString);
        String url = "";
        if(SWITCHAPIURLC == true){
            url = "http://gateway-c2.example:8193" + wbsServiceId;
        }else{
            url = "http://gateway-c.example:8193" + wbsServiceId;
        }
        Log.d("测试 网络请求url" , url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(this.getClass().getSimpleName())
                .build();
        return request;
    }

    /**
     * Serializes wbsRequestParamJson with toString and puts it in a single form field named
     * "data", so the server receives data={...} url-encoded.
     */
    protected Request generatPostRequest(String wbsServiceId, JSONObject wbsRequestParamJson, boolean auth){
        Log.i("request param：","length " + wbsRequestParamJson.toString().length());
        RequestBody requestBody = new FormBody.Builder()
                .add("data", wbsRequestParamJson.toString())
                .build();
        String url = "";
        if(auth){
            if(SWITCHAPIURLC == true){
                url = "http://gateway-c2.example:8193" + wbsServiceId;
            }else{
                url = "http://gateway-c.example:8193" + wbsServiceId;
            }

        }else{
            // SWITCHAPIURL true picks gateway-r and false picks gateway-r2, so the default false
            // state uses gateway-r2.
            if(SWITCHAPIURL == true){
                url = "http://gateway-r.example:8088/" + wbsServiceId;
            }else{
                url = "http://gateway-r2.example:8088/" + wbsServiceId;
            }

        }

        Log.d("测试 网络请求url" , url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(this.getClass().getSimpleName())
                .build();
        return request;
    }

    /**
     * String counterpart of the JSONObject builder: the text goes into the "data" form field as it
     * stands, with the same host choice.
     */
    protected Request generatPostRequest(String wbsServiceId, String wbsRequestParamString, boolean auth){
        Log.i("request param：","length " + wbsRequestParamString.length());
        // FormBody url-encodes the value, so the caller passes plain text, not pre-encoded text.
        RequestBody requestBody = new FormBody.Builder()
                .add("data", wbsRequestParamString)
                .build();
        String url = "";
        if(auth){
            if(SWITCHAPIURLC == true){
                url = "http://gateway-c2.example:8193" + wbsServiceId;
            }else{
                url = "http://gateway-c.example:8193" + wbsServiceId;
            }

        }else{
            if(SWITCHAPIURL == true){
                url = "http://gateway-r.example:8088/" + wbsServiceId;
            }else{
                url = "http://gateway-r2.example:8088/" + wbsServiceId;
            }
        }
        Log.d("测试 网络请求url" , url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(this.getClass().getSimpleName())
                .build();
        return request;
    }

    /**
     * 形成get请求的uri请求request
     * @param wbsServiceId  wbs服务名
     * @param wbsRequestParamValString  请求的参数串
     * @return  get请求request
     */
    protected Request generatGetRequest(String wbsServiceId, String wbsRequestParamValString, boolean auth){
        // For auth=true the host choice is the same as in generatPostRequest; the auth=false
        // branch differs.
        String url = "";
        if(auth){
            if(SWITCHAPIURLC == true){
                url = "http://gateway-c2.example:8193" + wbsServiceId;
            }else{
                url = "http://gateway-c.example:8193" + wbsServiceId;
            }
        }else{
            // Always gateway-r2 here; SWITCHAPIURL is not read for GET requests.
            url = "http://gateway-r2.example:8088/" + wbsServiceId;
        }
        if(wbsRequestParamValString != null && wbsRequestParamValString.length() > 0){
            url = url + "?" + wbsRequestParamValString;
        }
        Log.d("测试 网络请求url" , url);
        // Unlike the POST builders, this one sets no tag on the request.
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        return request;
    }
}
