/*
 * Requests the personnel distribution and hands it to a FactoryCallback as a list of
 * FactoryPersonnelDistributionInfo. sendNewsData stores the callback in a field, then sends the
 * request, naming sendNewsDataCallback as the handler. The handler checks the outer and inner
 * "status", converts each element of the inner "data" array, and reports either the list or a
 * message. Only the latest callback is kept, so one request per instance at a time reaches the
 * right caller.
 */
package com.renrirex.sgrydt.datasource;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.FactoryPersonnelDistributionInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName:   FactorySource
* @Description: 人员分布业务代理类
*/

public class FactorySource extends BaseDataSource{
    private FactoryCallback factoryCallback;
    private String newsServiceName = "mkq/mkqDistribution/distribution";

    /**
    * 人员分布查询service
    */
    public void sendNewsData(JSONObject jsonObject, FactoryCallback wbsCallback){
        factoryCallback = wbsCallback;
        sendRequest(newsServiceName,jsonObject,wbsCallback,"sendNewsDataCallback");
    }
    public void sendNewsDataCallback(JSONObject response){
        // ContentValues.TAG is only borrowed here as a log tag.
        Log.i(ContentValues.TAG,response.toString());
        try {
            if("1".equals(response.getString("status"))){
                JSONObject object = response.getJSONObject("data");
                if("1".equals(object.getString("status"))){
                    JSONArray dataArray = object.getJSONArray("data");
                    List<FactoryPersonnelDistributionInfo> reports = new ArrayList<FactoryPersonnelDistributionInfo>();
                    // Elements are converted in array order; an empty array gives an empty list,
                    // reported as success rather than failure.
                    for(int i=0;i < dataArray.length();i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        FactoryPersonnelDistributionInfo factoryPersonnelDistributionInfo = convert2FactoryPersonnelDistributionInfo(jsonObject);
                        reports.add(factoryPersonnelDistributionInfo);
                    }
                    if (factoryCallback != null) {
                        factoryCallback.onSuccess(reports);
                    }
                }else{
                    String msg = object.getString("message");
                    if(factoryCallback != null){
                        factoryCallback.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                // A missing "msg" throws and ends in "Data error."; only an empty "msg" gets the
                // fallback text.
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(factoryCallback != null) factoryCallback.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(factoryCallback != null)factoryCallback.onWbsCallFailed("Data error.");
        }
    }
    public interface FactoryCallback extends BaseWbsCallback{
        void onSuccess(List<FactoryPersonnelDistributionInfo> factoryList);//查询成功处理
    }
    /*****
    * Entity处理
    */
    private FactoryPersonnelDistributionInfo convert2FactoryPersonnelDistributionInfo(JSONObject jsonObject) {
        // Maps each element through its JSON text with JsonUtils, the same way DataSource builds
        // UserInfo.
        FactoryPersonnelDistributionInfo wbsReportNewsPage = (FactoryPersonnelDistributionInfo) JsonUtils.String2Object(jsonObject.toString(), FactoryPersonnelDistributionInfo.class);
        return wbsReportNewsPage;
    }

}
