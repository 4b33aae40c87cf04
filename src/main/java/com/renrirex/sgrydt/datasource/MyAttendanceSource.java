/*
 * Requests attendance records from one of two query endpoints and submits batch sign-in
 * supplements. Each request goes through sendRequest from BaseDataSource along with the name of
 * the handler that parses the reply. Both query methods set the same callback field and name the
 * same handler, so their replies are parsed identically into MyAttendanceInfo lists. Replies use
 * an outer "status", an inner "data" object with its own "status", and an inner "data" array. A
 * newer call replaces the stored callback, so an older pending reply is reported to the newer
 * callback.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.MyAttendanceInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttendanceSource extends BaseDataSource{
    /**
     * Shared by sendMyAttendanceData and sendMyAttendanceData2; whichever ran last decides who
     * receives the parsed records.
     */
    private MyAttendanceSourceCallback myAttendanceSourceCallback;
    private PunchCardCallback punchCardCallback;
    private String myAttendanceServiceName = "/mkq/clock/queryAttCombined";

    private String myAttendanceServiceName2 = "/mkq/clock/queryAttCombined2";
    //批量补签
    private String batchPunchCard = "mkq/mkqOvertimeApply/addBdSignDataBatch";
    /**
     * 获取我的考勤信息
     * @param jsonObject
     * @param callback
     */
    public void sendMyAttendanceData(JSONObject jsonObject, MyAttendanceSourceCallback callback){
        this.myAttendanceSourceCallback = callback;
        sendRequest(myAttendanceServiceName, jsonObject, callback, "sendMyAttendanceDataCallback");
    }
    /**
     * Handles replies from both query endpoints. Each inner data element becomes one
     * MyAttendanceInfo in array order, and an empty array still reaches onSuccess as an empty
     * list.
     */
    public void sendMyAttendanceDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<MyAttendanceInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(convert2MyAttendanceInfo(jsonArray.getJSONObject(i)));
                    }

                    if (myAttendanceSourceCallback != null) {
                        myAttendanceSourceCallback.onSuccess(list);
                    }
                } else {
                    // A non-"1" inner status reports the server's inner "message" as given.
                    String message = dataJsonObject.getString("message");
                    if (myAttendanceSourceCallback != null) {
                        myAttendanceSourceCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                // A missing "msg" throws and is reported as "Data error." from the catch block; a
                // present but empty "msg" is replaced with the fixed fallback text.
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (myAttendanceSourceCallback != null) {
                    myAttendanceSourceCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (myAttendanceSourceCallback != null) {
                myAttendanceSourceCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Differs from sendMyAttendanceData only in the endpoint. It reuses the same handler, so a
     * reply of any other shape ends in "Data error.".
     */
    public void sendMyAttendanceData2(JSONObject jsonObject, MyAttendanceSourceCallback callback){
        this.myAttendanceSourceCallback = callback;
        sendRequest(myAttendanceServiceName2, jsonObject, callback, "sendMyAttendanceDataCallback");
    }

    /**
     * 批量补签
     * @param jsonObject
     * @param callback
     */
    public void sendBatchPunchCardData(JSONObject jsonObject, PunchCardCallback callback){
        this.punchCardCallback = callback;
        // The reply is routed to punchCardCallback, named by this string.
        sendRequest(batchPunchCard, jsonObject, callback, "punchCardCallback");
    }

    /**
     * Handles the batch supplement reply. Success depends only on both status values being "1";
     * the inner data array is never read.
     */
    public void punchCardCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    if (punchCardCallback != null) {
                        punchCardCallback.onSuccess();
                    }
                } else {
                    String message = dataJsonObject.getString("message");
                    if (punchCardCallback != null) {
                        punchCardCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (punchCardCallback != null) {
                    punchCardCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            // A missing "status", "data" or "msg" key throws and is reported as "Data error.".
            e.printStackTrace();
            if (punchCardCallback != null) {
                punchCardCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    public interface MyAttendanceSourceCallback extends BaseWbsCallback {
        void onSuccess(List<MyAttendanceInfo> list);
    }

    /**
     * Takes no arguments, because the handler passes nothing from the reply on success.
     */
    public interface PunchCardCallback extends BaseWbsCallback {
        void onSuccess();
    }

    private MyAttendanceInfo convert2MyAttendanceInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), MyAttendanceInfo.class);
    }
}
