/*
 * Fetches the details of an overtime application and converts them into OvertimeApplyDetailsInfo
 * objects. sendMineData stores the callback and passes the endpoint, body and handler name
 * "sendDetailsDataCallback" to sendRequest from BaseDataSource. That handler parses the reply's
 * outer "status", the inner "data" object's "status" and its "data" array, then reports to the
 * stored callback. Each call replaces the stored callback.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.OvertimeApplyDetailsInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvertimeApplySource extends BaseDataSource{
    private OvertimeApplyCallback overtimeApplyCallback;
    private String overtimeApplyDetailsServiceName = "/mkq/mkqOvertimeApply/qureyBdSignData";
    /**
     * 获取加班申请详情
     * @param jsonObject
     * @param callback
     */
    public void sendMineData(JSONObject jsonObject, OvertimeApplyCallback callback){
        this.overtimeApplyCallback = callback;
        sendRequest(overtimeApplyDetailsServiceName, jsonObject, callback, "sendDetailsDataCallback");
    }
    /**
     * When both statuses are "1", each inner data element becomes one OvertimeApplyDetailsInfo in
     * array order; an empty array still reaches onSuccess as an empty list.
     */
    public void sendDetailsDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<OvertimeApplyDetailsInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(convert2OvertimeApplyDetailsInfo(jsonArray.getJSONObject(i)));
                    }

                    if (overtimeApplyCallback != null) {
                        overtimeApplyCallback.onSuccess(list);
                    }
                } else {
                    // A non-"1" inner status reports the inner "message" as sent by the server.
                    String message = dataJsonObject.getString("message");
                    if (overtimeApplyCallback != null) {
                        overtimeApplyCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                // A missing "msg" throws and is reported as "Data error."; an empty one gets the
                // fixed fallback text.
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (overtimeApplyCallback != null) {
                    overtimeApplyCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            // Any parsing failure, including a non-object array element, discards the partly built
            // list and reports "Data error.".
            e.printStackTrace();
            if (overtimeApplyCallback != null) {
                overtimeApplyCallback.onWbsCallFailed("Data error.");
            }
        }
    }
    public interface OvertimeApplyCallback extends BaseWbsCallback {
        void onSuccess(List<OvertimeApplyDetailsInfo> list);
    }

    /**
     * Turns the element back into JSON text and lets JsonUtils.String2Object map it onto
     * OvertimeApplyDetailsInfo.
     */
    private OvertimeApplyDetailsInfo convert2OvertimeApplyDetailsInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), OvertimeApplyDetailsInfo.class);
    }
}
