/*
 * Queries the user's overtime applications and converts the reply into MyWorkOverTimeInfo objects.
 * sendNewsData saves the callback in the field Callback, then passes the endpoint, body and
 * handler name to sendRequest from BaseDataSource. sendWorkOverTimeDataCallback parses the reply
 * and reports to whatever callback that field holds at that moment, so a later call redirects
 * earlier pending replies.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.MyWorkOverTimeInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*查询我的加班申请*/
public class MyWorkOverTimeDataSource extends BaseDataSource{
    private WorkOverTimeCallback Callback;
    private String newsServiceName = "/mkq/mkqOvertimeApply/selectOvertime";
    public void sendNewsData(JSONObject jsonObject, WorkOverTimeCallback callback){
        this.Callback = callback;
        sendRequest(newsServiceName, jsonObject, callback, "sendWorkOverTimeDataCallback");
    }
    /**
     * Expects an outer "status" of "1", an inner "data" object with "status" "1", and an inner
     * "data" array. Every element becomes one item in order, and an empty array still calls
     * onSuccess with an empty list.
     */
    public void sendWorkOverTimeDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<MyWorkOverTimeInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(convert2NewsInfo(jsonArray.getJSONObject(i)));
                    }
                    if (Callback != null) {
                        Callback.onSuccess(list);
                    }
                } else {
                    // Any inner status other than "1" passes the server's inner "message" text
                    // straight to the failure callback.
                    String message = dataJsonObject.getString("message");
                    if (Callback != null) {
                        Callback.onWbsCallFailed(message);
                    }
                }
            } else {
                // An absent "msg" throws and ends in the catch block as "Data error."; an empty
                // "msg" is replaced with the fixed fallback text.
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (Callback != null) {
                    Callback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (Callback != null) {
                Callback.onWbsCallFailed("Data error.");
            }
        }
    }
    public interface WorkOverTimeCallback extends BaseWbsCallback {
        void onSuccess(List<MyWorkOverTimeInfo> list);
    }

    /**
     * Builds one MyWorkOverTimeInfo by handing the element's JSON text to JsonUtils.String2Object.
     */
    private MyWorkOverTimeInfo convert2NewsInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), MyWorkOverTimeInfo.class);
    }
}
