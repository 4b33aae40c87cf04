/*
 * Requests the user's business trip records and turns the reply into a list of MyBusinessTripInfo.
 * sendNewsData stores the callback and passes the endpoint, body and handler name
 * "sendBusinessTripDataCallback" to sendRequest from BaseDataSource. That handler reads an outer
 * "status", an inner "data" object with its own "status", and an inner "data" array. The stored
 * callback is replaced on each call, so the handler reports to the most recent one.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.MyBusinessTripInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessTripDataSource extends BaseDataSource{
    private BusinessNewsCallback newsCallback;
    private String newsServiceName = "/mkq/mkqOvertimeApply/selectEvecTion";
    public void sendNewsData(JSONObject jsonObject, BusinessNewsCallback callback){
        this.newsCallback = callback;
        sendRequest(newsServiceName, jsonObject, callback, "sendBusinessTripDataCallback");
    }
    /**
     * Both status values must equal "1" to reach onSuccess. Each array element is converted in
     * order, and an empty array gives an empty list. Any other inner status reports the inner
     * "message"; any other outer status reports "msg", or a fixed fallback text when it is empty.
     */
    public void sendBusinessTripDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<MyBusinessTripInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(convert2NewsInfo(jsonArray.getJSONObject(i)));
                    }
                    if (newsCallback != null) {
                        newsCallback.onSuccess(list);
                    }
                } else {
                    String message = dataJsonObject.getString("message");
                    if (newsCallback != null) {
                        newsCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (newsCallback != null) {
                    newsCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (newsCallback != null) {
                newsCallback.onWbsCallFailed("Data error.");
            }
        }
    }
    public interface BusinessNewsCallback extends BaseWbsCallback {
        void onSuccess(List<MyBusinessTripInfo> list);
    }

    /**
     * Re-serializes the element to JSON text and lets JsonUtils.String2Object build a
     * MyBusinessTripInfo from it.
     */
    private MyBusinessTripInfo convert2NewsInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), MyBusinessTripInfo.class);
    }
}
