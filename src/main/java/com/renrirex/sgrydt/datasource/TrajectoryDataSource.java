/*
 * Uploads location-tracking data (GPS points, beacon-based position records and position alarm
 * records) through the inherited sendRequest. Each upload method stores its listener in a field
 * and names the public handler that parses the reply. Handlers check a two-level envelope: the
 * outer "status" and the nested data.status must both be "1". Otherwise data.message, or the
 * top-level msg with a fixed default when it is empty, goes to onWbsCallFailed, and any
 * JSONException reports "Data error.". The beacon and alarm uploads share a listener type but keep
 * separate fields, so a reply to one never reaches the other's listener.
 */
package com.renrirex.sgrydt.datasource;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class TrajectoryDataSource extends BaseDataSource {

    /**
     * Endpoint paths, one for each upload method below.
     */
    private String gpsServiceName = "/mkq/mkqPersonNewGps/insertOrUpdateRest";
    private String ibeaconServiceName = "/mkq/mkqDeviceLog/insertRest";
    private String dangerServiceName = "/mkq/mkqDeviceLog/insertDrangerRest";

    /**
     * Listener for sendGpsData; a success carries the beginTime and endTime strings from the
     * reply, and either one can be empty.
     */
    public interface GpsSendCallback extends BaseWbsCallback {
        void onSuccess(String begin, String end);
    }

    private GpsSendCallback gpsCallback;

    /**
     * 上传GPS数据
     */
    public void sendGpsData(JSONObject jsonObject, GpsSendCallback callback) {
        // The listener is stored before sending so that sendGpsDataCallback finds it; a later GPS
        // upload replaces it.
        this.gpsCallback = callback;
        sendRequest(gpsServiceName, jsonObject, callback, "sendGpsDataCallback");
    }

    /**
     * Handler for the sendGpsData reply.
     */
    public void sendGpsDataCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    // These defaults stay in place when the array is empty or a field is missing,
                    // and success is reported either way.
                    String beginTime = "";
                    String endTime = "";
                    if (array.length() > 0) {
                        // The inner catch swallows a missing field, so the upload still counts as
                        // a success. Example: a first record {"beginTime":"a"} sets beginTime to
                        // "a", then getString("endTime") throws, which leaves endTime "" and leads
                        // to onSuccess("a", "").
                        try {
                            JSONObject obj = array.getJSONObject(0);
                            beginTime = obj.getString("beginTime");
                            endTime = obj.getString("endTime");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (gpsCallback != null) {
                        gpsCallback.onSuccess(beginTime, endTime);
                    }
                } else {
                    String message = data.getString("message");
                    if (gpsCallback != null) {
                        gpsCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (gpsCallback != null) {
                    gpsCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (gpsCallback != null) {
                gpsCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener type shared by sendDangerData and sendIBeaconData; a success carries no data.
     */
    public interface TrajetoryCallback extends BaseWbsCallback {
        void onSuccess();
    }

    private TrajetoryCallback dangerCallback;

    /**
     * 上传人员位置告警数据
     */
    public void sendDangerData(JSONObject jsonObject, TrajetoryCallback callback) {
        this.dangerCallback = callback;
        sendRequest(dangerServiceName, jsonObject, callback, "sendDangerDataCallback");
    }

    /**
     * Handler for the alarm upload reply; it reports failures from either status level and from
     * parsing.
     */
    public void sendDangerDataCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                } else {
                    String message = data.getString("message");
                    if (dangerCallback != null) {
                        dangerCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (dangerCallback != null) {
                    dangerCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (dangerCallback != null) {
                dangerCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener of the latest beacon upload; it is kept separate from dangerCallback.
     */
    private TrajetoryCallback ibeaconCallback;

    /**
     * 上传人员位置数据
     */
    public void sendIBeaconData(JSONObject jsonObject, TrajetoryCallback callback) {
        this.ibeaconCallback = callback;
        sendRequest(ibeaconServiceName, jsonObject, callback, "sendIBeaconDataCallback");
    }

    /**
     * Handler for the beacon upload reply; it checks only the two status levels and reads no data
     * array before reporting success.
     */
    public void sendIBeaconDataCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    if (ibeaconCallback != null) {
                        ibeaconCallback.onSuccess();
                    }
                } else {
                    String message = data.getString("message");
                    if (ibeaconCallback != null) {
                        ibeaconCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (ibeaconCallback != null) {
                    ibeaconCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (ibeaconCallback != null) {
                ibeaconCallback.onWbsCallFailed("Data error.");
            }
        }
    }

}
