/*
 * Fetches four kinds of data from the server: the user's own info, a door QR code, an update check
 * and shift information. Each request method stores its callback in a field, then hands the
 * endpoint path, request body, callback and a handler method name to sendRequest from
 * BaseDataSource. The matching public handler parses the JSON reply and reports to whichever
 * callback that field holds at that moment. Every handler expects the same envelope: an outer
 * "status", an inner "data" object with its own "status", and an inner "data" array. Failures
 * carry "message" inside or "msg" outside.
 */
package com.renrirex.sgrydt.datasource;

import static android.content.ContentValues.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.MineInfo;
import com.renrirex.sgrydt.bean.ShiftsInfo;
import com.renrirex.sgrydt.bean.UpdateInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDataSource extends BaseDataSource{
    /**
     * Holds the callback from the latest sendMineData call; sendMineDataCallback reads it, so a
     * second request before the first reply sends both replies to the newer callback.
     */
    private MineCallback mineCallback;
    private String mineServiceName = "/mkq/sysUser/info";
    private DoorQRCodeCallback qrCodeCallback;
    private String doorQRCodeServiceName = "/mkq/mkqSignDevice/acceptQrCodeTow";//生成二维码接口
    private CheckUpdateCallback checkUpdateCallback;
    private String checkUpdateServiceName = "/version/checkUpdate";//版本检测更新
    private GetShiftsCallback getShiftsCallback;
    private String shiftsServiceName = "/mkq/sysUser/infoShiftsName";//排休信息
    /**
     * 获取我的信息
     * @param jsonObject
     * @param callback
     */
    public void sendMineData(JSONObject jsonObject, MineCallback callback){
        // Stored before sending so the handler can reach it when the reply arrives; the string
        // argument is spelled exactly like the handler below, so keep the two identical if either
        // is renamed.
        this.mineCallback = callback;
        sendRequest(mineServiceName, jsonObject, callback, "sendMineDataCallback");
    }
    /**
     * Handles the user-info reply. Outer and inner status "1" give one MineInfo per element of the
     * inner data array, in array order; an empty array still reaches onSuccess as an empty list.
     */
    public void sendMineDataCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            // Android's JSONObject.getString coerces a numeric status to text, so both 1 and "1"
            // pass this comparison; a null status string simply fails it instead of throwing.
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<MineInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(convert2MineInfo(jsonArray.getJSONObject(i)));
                    }

                    if (mineCallback != null) {
                        mineCallback.onSuccess(list);
                    }
                } else {
                    // Any inner status other than "1" reports the server's inner "message" text
                    // unchanged, even if it is empty.
                    String message = dataJsonObject.getString("message");
                    if (mineCallback != null) {
                        mineCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                // getString throws when "msg" is absent, so such a reply lands in the catch block
                // as "Data error."; only a present but empty "msg" gets the fixed fallback text.
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (mineCallback != null) {
                    mineCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mineCallback != null) {
                mineCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * 获取二维码
     * @param jsonObject
     * @param callback
     */
    public void getDoorQRCode(JSONObject jsonObject, DoorQRCodeCallback callback){
        // Uses the same pattern as sendMineData: the callback is stored first, and the handler
        // name passed here must match getDoorQRCodeCallback.
        this.qrCodeCallback = callback;
        sendRequest(doorQRCodeServiceName, jsonObject, callback, "getDoorQRCodeCallback");
    }
    /**
     * Handles the QR code reply. Only the first element of the inner data array is read; any
     * further elements are ignored.
     */
    public void getDoorQRCodeCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    // An empty array counts as a failure and reports a fixed text rather than
                    // calling onSuccess with empty values.
                    if(jsonArray.length() > 0){
                        JSONObject child = jsonArray.getJSONObject(0);
                        // A missing "qrCode" or "validTime" key defaults to an empty string, so a
                        // present element never fails for lack of these keys; for example,
                        // {"qrCode":"x"} yields ("x", "").
                        String qrCode = child.has("qrCode") ? child.getString("qrCode") : "";
                        String validTime = child.has("validTime") ? child.getString("validTime") : "";
                        if (qrCodeCallback != null) {
                            qrCodeCallback.onSuccess(qrCode, validTime);
                        }
                    } else {
                        if (qrCodeCallback != null) {
                            qrCodeCallback.onWbsCallFailed("获取二维码失败");
                        }
                    }
                } else {
                    String message = dataJsonObject.getString("message");
                    if (qrCodeCallback != null) {
                        qrCodeCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (qrCodeCallback != null) {
                    qrCodeCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (qrCodeCallback != null) {
                qrCodeCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * 检测版本更新
     * @param jsonObject
     * @param callback
     */
    public void checkUpdate(JSONObject jsonObject, CheckUpdateCallback callback){
        this.checkUpdateCallback = callback;
        sendRequest(checkUpdateServiceName, jsonObject, callback, "checkUpdateCallback");
    }
    /**
     * Handles the update-check reply. The first element of the inner data array becomes an
     * UpdateInfo via convert2UpdateInfo, and later elements are ignored.
     */
    public void checkUpdateCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    if(jsonArray.length() > 0){
                        JSONObject child = jsonArray.getJSONObject(0);
                        if (checkUpdateCallback != null) {
                            checkUpdateCallback.onSuccess(convert2UpdateInfo(child));
                        }
                    } else {
                        if (checkUpdateCallback != null) {
                            // With an empty array, onWbsCallFailed receives an empty string
                            // instead of a server or fixed message.
                            checkUpdateCallback.onWbsCallFailed("");
                        }
                    }
                } else {
                    String message = dataJsonObject.getString("message");
                    if (checkUpdateCallback != null) {
                        checkUpdateCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (checkUpdateCallback != null) {
                    checkUpdateCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (checkUpdateCallback != null) {
                checkUpdateCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    public void getShiftsInfo(JSONObject jsonObject, GetShiftsCallback callback){
        this.getShiftsCallback = callback;
        // The reply to this request is parsed by getShiftsInfoCallback, whose name must match this
        // string.
        sendRequest(shiftsServiceName, jsonObject, callback, "getShiftsInfoCallback");
    }
    /**
     * Uses the same envelope as the other handlers: each inner data element becomes one ShiftsInfo
     * in order. An empty array still reaches onSuccess with an empty list, because the length
     * check only skips the loop.
     */
    public void getShiftsInfoCallback(JSONObject jsonObject){
        Log.i(TAG, jsonObject.toString());
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String dataStatus = dataJsonObject.getString("status");
                if ("1".equals(dataStatus)) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    List<ShiftsInfo> list = new ArrayList<>();
                    if(jsonArray.length() > 0){
                        for(int i = 0; i < jsonArray.length(); i++){
                            list.add(convert2ShiftsInfo(jsonArray.getJSONObject(i)));
                        }
                    }
                    if (getShiftsCallback != null) {
                        getShiftsCallback.onSuccess(list);
                    }
                } else {
                    String message = dataJsonObject.getString("message");
                    if (getShiftsCallback != null) {
                        getShiftsCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (getShiftsCallback != null) {
                    getShiftsCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (getShiftsCallback != null) {
                getShiftsCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Each interface adds a typed onSuccess to BaseWbsCallback; its onWbsCallFailed(String)
     * receives every failure text produced by the handlers above.
     */
    public interface MineCallback extends BaseWbsCallback {
        void onSuccess(List<MineInfo> list);
    }

    public interface DoorQRCodeCallback extends BaseWbsCallback {
        void onSuccess(String qrCode, String validTime);
    }

    public interface  CheckUpdateCallback extends BaseWbsCallback {
        void onSuccess(UpdateInfo updateInfo);
    }

    public interface  GetShiftsCallback extends BaseWbsCallback {
        void onSuccess(List<ShiftsInfo> list);
    }

    /**
     * Converts one array element by turning it back into JSON text and passing that text with the
     * target class to JsonUtils.String2Object. The two converters below do the same for UpdateInfo
     * and ShiftsInfo.
     */
    private MineInfo convert2MineInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), MineInfo.class);
    }
    private UpdateInfo convert2UpdateInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), UpdateInfo.class);
    }
    private ShiftsInfo convert2ShiftsInfo(JSONObject jsonObject) {
        return JsonUtils.String2Object(jsonObject.toString(), ShiftsInfo.class);
    }
}
