/*
 * Queries messages and turns them into NewsInfo objects. sendNewsData stores the callback and
 * passes the endpoint, body and handler name to sendRequest from BaseDataSource.
 * sendNewsDataCallback checks the reply's outer "status" and the inner "data" object's "status",
 * converts the inner "data" array, and reports to the stored callback. A later call replaces that
 * callback before an earlier reply arrives.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.NewsInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataSource extends BaseDataSource{
    private NewsCallback newsCallback;
    private String newsServiceName = "/mkq/MkqMessage/query";
    public void sendNewsData(JSONObject jsonObject, NewsCallback callback){
        this.newsCallback = callback;
        sendRequest(newsServiceName, jsonObject, callback, "sendNewsDataCallback");
    }
    public void sendNewsDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<NewsInfo> list = new ArrayList<>();
                    JSONArray newJsonArray = new JSONArray();
                    // Every element is added to the list regardless of its reason; elements whose
                    // "reason" equals the fixed text are additionally copied into newJsonArray.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = (JSONObject) jsonArray.get(i);
                        // Each element must carry "reason": getString throws when it is missing,
                        // and the whole reply is then reported as "Data error." with no list
                        // delivered.
                        if(j.getString("reason").equals("部门工作餐分享")){
                            newJsonArray.put(j);
                        }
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
                // An absent "msg" goes to the catch block as "Data error."; an empty one is
                // replaced with the fixed fallback text.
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
    public interface NewsCallback extends BaseWbsCallback {
        void onSuccess(List<NewsInfo> list);
    }

    private NewsInfo convert2NewsInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), NewsInfo.class);
    }
}
