/*
 * Sends attendance sign-in requests and turns each JSON reply into a call on a per-request
 * listener: loading sign info, looking up a beacon's place address, submitting a sign, refreshing
 * sign status, submitting a sign application, reading beacon UUID and major values, and updating a
 * sign device. Each request method stores its listener in a field and then calls the inherited
 * sendRequest with the endpoint path, the body, the listener and the name of the public handler in
 * this class that parses the reply. Every handler checks the same envelope: the top-level "status"
 * must be "1", then the nested data.status must be "1", and most handlers then read only the first
 * element of data.data. Each listener lives in a single field, so a second call of the same
 * request before its reply arrives replaces the stored listener. The handler notifies whichever
 * listener is stored when it runs.
 */
package com.renrirex.sgrydt.datasource;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.SignInfo;
import com.renrirex.sgrydt.bean.SignStatusInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignDataSource extends BaseDataSource {

    private static final String TAG = SignDataSource.class.getSimpleName();

    /**
     * Endpoint paths passed to sendRequest; each one is used by exactly one request method below.
     */
    private String signInfoServiceName = "/mkq/clock/load";
    private String beaconAddrServiceName = "/mkq/mkqSignDevice/info";
    private String signServiceName = "/mkq/clock/handdata";
    private String signApplyServiceName = "/mkq/mkqOvertimeApply/addBdSignData";
    private String beaconConfigServiceName = "mkq/mkqSignDevice/updateSginDevice";
    private String addSignPointServiceName = "mkq/mkqSignDevice/updateDevice";
    private String validSignServiceName = "/mkq/clock/validSignData";

    /**
     * Listener for getSignInfo; besides the failure method it inherits from BaseWbsCallback, it
     * receives the first record of the reply mapped to SignInfo.
     */
    public interface GetSignInfoCallback extends BaseWbsCallback {

        void onGetSignInfoSuccess(SignInfo signInfo);
    }

    /**
     * Holds the listener of the latest getSignInfo call and is read by getSignInfoCallback, so
     * overlapping calls all report to the last listener stored.
     */
    private GetSignInfoCallback signInfoCallback;

    /**
     * The listener is stored before sending so that it is already set when getSignInfoCallback
     * runs. The last argument is that handler's name, so renaming the handler means changing this
     * string too.
     */
    public void getSignInfo(JSONObject jsonObject, GetSignInfoCallback callback) {
        signInfoCallback = callback;
        sendRequest(signInfoServiceName, jsonObject, callback, "getSignInfoCallback");
    }

    /**
     * Handler for the getSignInfo reply. Example:
     * {"status":"1","data":{"status":"1","data":[{...},{...}]}} maps only the first element to
     * SignInfo; an empty data array is reported as a failure with a fixed retry message.
     */
    public void getSignInfoCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        Log.d("打卡测试", jsonObject.toString());
        try {
            // org.json getString throws JSONException when a key is absent, so a missing status,
            // data, message or msg key lands in the catch block and reports "Data error." instead
            // of the server's text.
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        SignInfo signInfo = convert2SignInfo(obj);
                        if (signInfoCallback != null) {
                            signInfoCallback.onGetSignInfoSuccess(signInfo);
                        }
                    } else {
                        if (signInfoCallback != null) {
                            signInfoCallback.onWbsCallFailed("数据加载失败，请重试");
                        }
                    }
                } else {
                    // Business-level failure: the nested data.status is not "1", and data.message
                    // is passed on as the failure text.
                    String message = data.getString("message");
                    if (signInfoCallback != null) {
                        signInfoCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                // Transport-level failure: the outer status is not "1". Example:
                // {"status":"0","msg":""} yields the fixed default message because msg is empty,
                // while a reply with no msg key at all throws and reports "Data error.".
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (signInfoCallback != null) {
                    signInfoCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (signInfoCallback != null) {
                signInfoCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener for getBeaconAddr; it receives the placeAddr string of the first record.
     */
    public interface GetBeaconAddrCallback extends BaseWbsCallback {

        void onGetBeaconAddrSuccess(String addr);
    }

    private GetBeaconAddrCallback beaconAddrCallback;

    public void getBeaconAddr(JSONObject jsonObject, GetBeaconAddrCallback callback) {
        this.beaconAddrCallback = callback;
        sendRequest(beaconAddrServiceName, jsonObject, callback, "getBeaconAddrCallback");
    }

    /**
     * Uses the same envelope as getSignInfoCallback, but success also needs a placeAddr key in the
     * first record; without it getString throws and the listener gets "Data error.".
     */
    public void getBeaconAddrCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        String placeAddr = obj.getString("placeAddr");
                        if (beaconAddrCallback != null) {
                            beaconAddrCallback.onGetBeaconAddrSuccess(placeAddr);
                        }
                    } else {
                        if (beaconAddrCallback != null) {
                            beaconAddrCallback.onWbsCallFailed("数据加载失败，请重试");
                        }
                    }
                } else {
                    String message = data.getString("message");
                    if (beaconAddrCallback != null) {
                        beaconAddrCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (beaconAddrCallback != null) {
                    beaconAddrCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (beaconAddrCallback != null) {
                beaconAddrCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener for both doSign and doSignApply. onSignSuccess can receive null, so implementations
     * must handle a null SignStatusInfo.
     */
    public interface DoSignCallback extends BaseWbsCallback {

        void onSignSuccess(SignStatusInfo signStatusInfo);
    }

    /**
     * Listener of the latest doSign call. It is kept apart from signApplyCallback, so a sign and a
     * sign application can be pending together without overwriting each other's listener.
     */
    private DoSignCallback signCallback;

    public void doSign(JSONObject jsonObject, DoSignCallback callback) {
        this.signCallback = callback;
        sendRequest(signServiceName, jsonObject, callback, "doSignCallback");
    }

    /**
     * Handler for the doSign reply; it maps the first record to SignStatusInfo.
     */
    public void doSignCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                Log.d("测试 打卡", data.toString());

                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    // Unlike getSignInfoCallback, an empty data array still counts as success here
                    // and reports null rather than a failure.
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        SignStatusInfo signStatusInfo = convert2SignStatusInfo(obj);
                        if (signCallback != null) {
                            signCallback.onSignSuccess(signStatusInfo);
                        }
                    } else {
                        if (signCallback != null) {
                            signCallback.onSignSuccess(null);
                        }
                    }
                } else {
                    String message = data.getString("message");
                    if (signCallback != null) {
                        signCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (signCallback != null) {
                    signCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (signCallback != null) {
                signCallback.onWbsCallFailed("Data error.");
            }
        }
    }


    /**
     * Listener for refreshSignStatus; it receives the signStatus string of the first record.
     */
    public interface RefreshSignStatusCallback extends BaseWbsCallback {

        void onRefreshSuccess(String status);
    }

    private RefreshSignStatusCallback refreshSignStatusCallback;

    /**
     * Sends to validSignServiceName and names refreshSignStatusWbsCallback as the handler, so
     * renaming that method means changing this string too.
     */
    public void refreshSignStatus(JSONObject jsonObject, RefreshSignStatusCallback callback) {
        this.refreshSignStatusCallback = callback;
        sendRequest(validSignServiceName, jsonObject, callback, "refreshSignStatusWbsCallback");
    }

    public void refreshSignStatusWbsCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    // An empty array is reported as a failure with an empty message, so listeners
                    // cannot count on a non-empty failure text from this request.
                    if (array.length() > 0) {
                        String status = array.getJSONObject(0).getString("signStatus");
                        if (refreshSignStatusCallback != null) {
                            refreshSignStatusCallback.onRefreshSuccess(status);
                        }
                    } else {
                        if (refreshSignStatusCallback != null) {
                            refreshSignStatusCallback.onWbsCallFailed("");
                        }
                    }
                } else {
                    String message = data.getString("message");
                    if (refreshSignStatusCallback != null) {
                        refreshSignStatusCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (refreshSignStatusCallback != null) {
                    refreshSignStatusCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (refreshSignStatusCallback != null) {
                refreshSignStatusCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener of the latest doSignApply call; it has the same DoSignCallback type as the doSign
     * listener.
     */
    private DoSignCallback signApplyCallback;

    public void doSignApply(JSONObject jsonObject, DoSignCallback callback) {
        this.signApplyCallback = callback;
        sendRequest(signApplyServiceName, jsonObject, callback, "doSignApplyCallback");
    }

    /**
     * Handler for the doSignApply reply. It checks only the two status levels and reads no record,
     * so success always reports a null SignStatusInfo.
     */
    public void doSignApplyCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    if (signApplyCallback != null) {
                        signApplyCallback.onSignSuccess(null);
                    }
                } else {
                    String message = data.getString("message");
                    if (signApplyCallback != null) {
                        signApplyCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (signApplyCallback != null) {
                    signApplyCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (signApplyCallback != null) {
                signApplyCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener for getBeaconConfig; the success method takes the UUID first and the major value
     * second.
     */
    public interface BeaconConfigCallback extends BaseWbsCallback {

        void onWbsCallSuccess(String beaconUUID, String beaconMajor);
    }

    private BeaconConfigCallback beaconConfigCallback;

    public void getBeaconConfig(JSONObject jsonObject, BeaconConfigCallback callback) {
        this.beaconConfigCallback = callback;
        sendRequest(beaconConfigServiceName, jsonObject, callback, "getBeaconConfigCallback");
    }

    public void getBeaconConfigCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());
        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    JSONArray array = data.getJSONArray("data");
                    // Both fields are optional: a missing uuid or majorQuota becomes an empty
                    // string rather than an error, so a record {"uuid":"x"} reports ("x", ""). An
                    // empty array fails with a fixed message instead.
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        String beaconMajor = "";
                        if (obj.has("majorQuota")) {
                            beaconMajor = obj.getString("majorQuota");
                        }
                        String beaconUUID = "";
                        if (obj.has("uuid")) {
                            beaconUUID = obj.getString("uuid");
                        }
                        if (beaconConfigCallback != null) {
                            beaconConfigCallback.onWbsCallSuccess(beaconUUID, beaconMajor);
                        }
                    } else {
                        if (beaconConfigCallback != null) {
                            beaconConfigCallback.onWbsCallFailed("查询失败");
                        }
                    }
                } else {
                    String message = data.getString("message");
                    if (beaconConfigCallback != null) {
                        beaconConfigCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (beaconConfigCallback != null) {
                    beaconConfigCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (beaconConfigCallback != null) {
                beaconConfigCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Listener for addSignPoint; a success carries no data.
     */
    public interface AddPointCallback extends BaseWbsCallback {

        void onAddPointSuccess();
    }

    private AddPointCallback addPointCallback;

    public void addSignPoint(JSONObject jsonObject, AddPointCallback callback) {
        this.addPointCallback = callback;
        sendRequest(addSignPointServiceName, jsonObject, callback, "addSignPointCallback");
    }

    /**
     * Handler for the addSignPoint reply; like doSignApplyCallback, it checks only the two status
     * levels and ignores any data array.
     */
    public void addSignPointCallback(JSONObject jsonObject) {
        Log.i(TAG, jsonObject.toString());

        try {
            String servStatus = jsonObject.getString("status");
            if ("1".equals(servStatus)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String bdStatus = data.getString("status");
                if ("1".equals(bdStatus)) {
                    if (addPointCallback != null) {
                        addPointCallback.onAddPointSuccess();
                    }
                } else {
                    String message = data.getString("message");
                    if (addPointCallback != null) {
                        addPointCallback.onWbsCallFailed(message);
                    }
                }
            } else {
                String message = jsonObject.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "网络操作失败！";
                }
                if (addPointCallback != null) {
                    addPointCallback.onWbsCallFailed(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (addPointCallback != null) {
                addPointCallback.onWbsCallFailed("Data error.");
            }
        }
    }

    /**
     * Maps a record by turning it back into text and passing that, with the target class, to
     * JsonUtils.String2Object; convert2SignStatusInfo below does the same for SignStatusInfo.
     */
    private SignInfo convert2SignInfo(JSONObject obj) {
        return JsonUtils.String2Object(obj.toString(), SignInfo.class);
    }

    private SignStatusInfo convert2SignStatusInfo(JSONObject obj) {
        return JsonUtils.String2Object(obj.toString(), SignStatusInfo.class);
    }
}
