/*
 * Sends requests to the server and turns each JSON reply into a call on a callback supplied by the
 * caller. Each public request method stores its callback, then calls the inherited sendRequest (or
 * a GET or POST variant) with a path, a body, the callback and the name of the handler method here
 * that parses the reply. Most handlers expect two levels: an outer "status" of "1", then a "data"
 * object with its own "status" and "message". The CanY handler checks only the outer level. A
 * handler reads its callback from a field, so it reaches the right caller only if no later request
 * of the same kind replaced that field first. The string requests avoid this by sending through a
 * fresh instance.
 */
package com.renrirex.sgrydt.datasource;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.utils.JsonUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSource extends BaseDataSource {
    private static final String TAG = "DataSource";

    /**
     * Static and mutable, so one value is shared by every instance, and a change made anywhere is
     * seen everywhere. The paths below are relative; the generic methods take such a path as their
     * url argument.
     */
    public static String imgurl="http://image-host.example:81/";
    //信息查询
    public String userInfoUrl = "/mkq/sysUser/queryUser";
    /**
     * Holds the callback of the most recent getUpdateInfo call on this instance;
     * getUpdateInfoCallback reads it when the reply comes back.
     */
    private UserInfoCallback userInfoCallback;
    //快取信息查询
    public String storageUserInfoUrl = "/mkq/sysUser/storageInfo";
    /**
     * Holds the callback of the most recent storageUserInfo call on this instance;
     * storageUserInfoCallback reads it.
     */
    private StorageInfoCallBack storageInfoCallBack;
    //访客登记
    public String visitorsRegisterUrl = "/mkq/visitor/apply";
    private VisitorsRegisterCallback visitorsRegisterCallback;
    //出差申请
    public String businessTripUrl = "/mkq/mkqOvertimeApply/addEvecTion";
    //加班申请
    public String workOverTime = "/mkq/mkqOvertimeApply/addOvertimeRest";
    //请假申请
    public String askLeaveUrl = "/mkq/mkqOvertimeApply/addVacation";
    //我的来訪
    public String myVisitorsList = "/mkq/visitor/list";
    //来訪确认单查询
    public String visitorsApproved = "/mkq/visitor/info";
    //来訪一键签核
    public String visitorsCheckOk = "/mkq/visitor/checkOk";
    //来訪拒绝
    public String visitorsCheckClose = "/mkq/visitor/checkClose";
    //我的申请列表
    public String myApplyList = "/mkq/mkqOvertimeApply/selectApplyList";
    //我的审核列表
    public String myApprovaList = "/mkq/mkqOvertimeApply/selectApprovalist";
    //出差详情
    public String businessTripDetilsUrl = "/mkq/mkqOvertimeApply/qureyEvecTion";
    //取消出差申请
    public String businessTripCancelUrl = "/mkq/mkqOvertimeApply/retreatEvecTion";
    //请假详情
    public String askLeaveDetilsUrl = "/mkq/mkqOvertimeApply/qureyVacation";
    //取消请假申请
    public String askLeaveCancelUrl = "/mkq/mkqOvertimeApply/retreatVacation";
    //删除已撤销的请假申请
    public String cancelVacationUrl = "/mkq/mkqOvertimeApply/cancelVacationInfo";
    //加班详情
    public String workOverTimeDetilsUrl = "/mkq/mkqOvertimeApply/queryOvertimeRest";
    //取消加班申请
    public String workOverTimeCancelUrl = "/mkq/mkqOvertimeApply/retreatOvertimeRest";
    //查询剩余假期
    public String selectVacationYear = "/mkq/mkqOvertimeApply/selectVacationYear";
    //审核通过
    public String approvedOK = "/mkq/mkqOvertimeApply/check";
    //审核退回
    public String approvedNo = "/mkq/mkqOvertimeApply/noCheck";
    //批量审核
    public String batchCheck = "/mkq/mkqOvertimeApply/batchCheck";
    //批量退回
    public String batchNoCheck = "/mkq/mkqOvertimeApply/batchNoCheck";
    //签到二维码
    public String acceptQrCode = "/mkq/mkqSignDevice/acceptQrCode";
    public String getDisUsers = "/mkq/mkqOvertimeApply/getDisUsers";
    //取消补打卡记录
    public String getBudaCancelUrl = "/mkq/mkqOvertimeApply/retreatBdSignData";
    //查询打卡记录
    public String getAttendance = "/mkq/clock/queryAttendance";
    //删除定位
    public String deleteWorkPoint = "/mkq/clock/deleteWorkPoint";
    //查询定位
    public String queryWorkPoint = "/mkq/clock/queryWorkPoint";
    //保存定位
    public String saveWorkPoint = "/mkq/clock/saveWorkPoint";
    //个人概况
    public String personTotal = "/mkq/mkqDistribution/persoStatis";
    //部门概况
    public String departmentStatis = "/mkq/mkqDistribution/departmentStatis";
    //未打卡记录查询
    public String queryNosignlist = "/mkq/mkqDistribution/queryNosignlist";
    //请假信息查询
    public String queryVacationList = "/mkq/mkqDistribution/queryVacationList";
    //出差记录查询
    public String queryEvectionList = "/mkq/mkqDistribution/queryEvectionList";
    //倒班率查询
    public String queryShiftRateList = "/mkq/mkqDistribution/queryShiftRateList";
    //根据班别查询人
    public String updatePersonList = "/mkq/sysUser/selectUserByAtt";
    //根据人查询现在班别
    public String updateShiftsInfo = "/mkq/sysUser/attByUserId";
    //班别修改(转班)
    public String updateShifts = "/mkq/sysUser/updateInfoShifts";
    //申请理由列表
    public String reasonUrl = "/mkq/mkqOvertimeApply/reasonList";
    //销假
    public String backVacation = "/mkq/mkqOvertimeApply/backVacation";
    //撤销请假
    public String cancelVacation = "/mkq/mkqOvertimeApply/cancelVacation";
    //获取打卡时间
    public String getSignTime = "/mkq/clock/queryUserBanZhi";
    //查询调休天数
    public String calcVacationDayNum = "/mkq/mkqOvertimeApply/calcVacationDayNum";
    //修改密码
    public String updatePwd = "/updatePwd";

    //发送短信验证码
    public String sendCode = "/mkq/mkqSendMessage/getValidCode";

    //绑定手机号
    public String bindPhone = "/mkq/mkqSendMessage/bindMobileCode";

    //验证原手机号
    public String checkPhone = "/mkq/mkqSendMessage/validOldMobile";

    //用户信息
    public String cateringUserInfo = "/appapi/getacinfo";
    //修改子账户id密码
    public String updateSubPSWD = "/appapi/EdtSubAc";
    //子账户id新增
    public String addSubAccount = "/appapi/AddSubAc";
    //子账户id删除
    public String deleteSubAccount = "/appapi/DelSubAc";
    //区域列表
    public String getAreaList = "/appapi/GetAreas";
    //设置默认值
    public String setProfile = "/appapi/SetProfile";
    //餐食公告
    public String getNotice = "/appapi/GetNotice";
    //餐别
    public String getCanb = "/appapi/GetDinnerTypes";
    //菜单信息
    public String getCookBook = "/appapi/GetCookBookByCanTeen";
    //菜单信息
    public String getCookBookNew = "/appapi/NewGetCookBookByCanTeen";
    //菜单信息
    public String getZXCookBookByCanTeen= "/appapi/GetZXCookBookByCanTeen";
    //餐规信息
    public String getZXRule= "/appapi/GetZXRule";
    //提交订单
    public String commitOrder = "/appapi/OrderPost";
    //提交订单
    public String commitOrderNew = "/appapi/ZXOrderPost";
    //查询订单
    public String getOrders = "/appapi/GetOrders";
    //查询订单
    public String getOrdersNew = "/appapi/NewGetOrders";
    public String acLogin = "/appapi/AcLogin";
    //取消订单
    public String cancelOrder = "/appapi/OrderCancel";
    //取消订单
    public String cancelOrderNew = "/appapi/NewOrderCancel";
    //共享订单人员列表
    public String getShareUsers = "/appapi/GetOrgShareUsers";
    //缴费记录查询
    public String getPayList = "/appapi/GetPayList";
    //发送共享消息
    public String sendShareMsg = "/appapi/SendShareMsg";
    public String sendShareMsgtest = "/mkq/MkqMessage/pushMsg";

    //洗衣地点查询
    public String washStateList = "/WSApi/GetWSPlace";
    public String getAllWSPlace = "/WSApi/GetAllWSPlace";

    //工作指南
    public String workGuideUrl = "/fileManager/list";

    //账单查询
    public String getPayTotal = "/appapi/GetPayTotal";
    public String getPayListByYM = "/appapi/getPayListByYM";


    //洗衣待洗衣服查询
    public String getWashing = "/WSApi/GetWashing";
    //洗衣已洗衣服查询
    public String getAllWashing = "/WSApi/GetAllWashing";
    //洗衣衣服详情查询
    public String getWashingDetail = "/WSApi/GetWashingDetail";



    //用户信息
    private StringCallBack stringCallBack;
    public void getUpdateInfo(JSONObject jsonObject,UserInfoCallback wbsCallback){
        // Set before sending, so the field is in place when the handler runs; a second call before
        // the reply overwrites it.
        userInfoCallback = wbsCallback;
        // The last argument must match the handler's method name exactly, so renaming
        // getUpdateInfoCallback means changing this string too.
        sendRequest(userInfoUrl,jsonObject,wbsCallback, "getUpdateInfoCallback");
    }
    /**
     * Fails in four ways: outer status not "1" (reports "msg"), inner status not "1" (reports the
     * inner "message"), an empty result array, or any missing key, which reports "Data error.". On
     * success, the first array element is mapped to a UserInfo.
     */
    public void getUpdateInfoCallback(JSONObject response){
        Log.i(TAG,response.toString());
        try {
            // Android's getString coerces values, so an outer status sent as the number 1 or the
            // string "1" both match.
            if("1".equals(response.getString("status"))){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){
                    JSONArray data1 = data.getJSONArray("data");
                    // isNull(0) is true both for an empty array and for a JSON null at index 0, so
                    // an empty result becomes a failure message rather than an index error.
                    if(data1.isNull(0)){
                        if(userInfoCallback != null){
                            userInfoCallback.onWbsCallFailed("用户信息获取失败");
                        }
                    }else{
                        // Only the first element is used; any further users in the array are
                        // ignored.
                        JSONObject object = (JSONObject) data1.get(0);
                        userInfoCallback.onWbsCallSuccess(convert2UserInfo(object));
                    }
                }else{
                    String msg = data.getString("message");
                    if(userInfoCallback != null){
                        userInfoCallback.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                // getString throws when "msg" is absent, which jumps to the catch and reports
                // "Data error."; the fallback text only replaces an empty "msg".
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(userInfoCallback != null) userInfoCallback.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(userInfoCallback != null) userInfoCallback.onWbsCallFailed("Data error.");
        }
    }
    public interface UserInfoCallback extends BaseWbsCallback{
        void onWbsCallSuccess(UserInfo userInfo);//获取成功处理
    }
    private DefaultCallback defaultCallback;
    /**
     * Generic submit: the caller picks the path, and the reply goes to applySubmitCallback. Every
     * call on this instance shares defaultCallback, so overlapping submits all report to the
     * latest callback.
     */
    public void getApplySubmitCallback(String url, JSONObject jsonObject, DefaultCallback wbsCallback){
        defaultCallback = wbsCallback;
        sendRequest(url,jsonObject,wbsCallback,"applySubmitCallback");
    }
    public void applySubmitCallback(JSONObject response){
        Log.i(TAG,response.toString());
        Log.i("测试 ",response.toString());
        try {
            if("1".equals(response.getString("status"))){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){
                    // The status passed on is always 1, because this branch runs only when the
                    // inner status reads "1"; getInt also parses the string form "1".
                    defaultCallback.onWbsCallSuccess(data.getString("message"),data.getInt("status"));
                }else{
                    String msg = data.getString("message");
                    if(defaultCallback != null){
                        defaultCallback.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(defaultCallback != null) defaultCallback.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(defaultCallback != null) defaultCallback.onWbsCallFailed("Data error.");
        }
    }
    public interface DefaultCallback extends BaseWbsCallback{
        void onWbsCallSuccess(String message , int status);//提交成功处理
    }

    /////////////////////////////////////////
    //string
    /**
     * Each string request gets a DataSource of its own, so its reply reaches the callback it was
     * sent with even when another request of this one is still on the way.
     */
    private DataSource forRequest(StringCallBack wbsCallback){
        DataSource request = new DataSource();
        request.stringCallBack = wbsCallback;
        return request;
    }
    /**
     * POST of a JSON body whose reply goes to the two-level getStringDataCallback; the callback
     * reaches the handler through the new instance's stringCallBack field.
     */
    public void getStringData(String url,JSONObject jsonObject,StringCallBack wbsCallback){
        forRequest(wbsCallback).sendRequest(url,jsonObject,wbsCallback,"getStringDataCallback");
    }
    /**
     * Same as the JSON version, but the body is sent as a ready-made string; the reply uses the
     * same two-level handler.
     */
    public void getStringData(String url,String stringu,StringCallBack wbsCallback){
        forRequest(wbsCallback).sendRequest(url,stringu,wbsCallback,"getStringDataCallback");
    }
    /**
     * Sends exactly what the three-argument JSON version sends, with the same handler.
     */
    public void getStringData(String url,JSONObject jsonObject,StringCallBack wbsCallback,boolean canY){
        forRequest(wbsCallback).sendRequest(url,jsonObject,wbsCallback,"getStringDataCallback");
    }
    public void getStringDataGet(String url, String jsonObject, StringCallBack wbsCallback,boolean canY){
        // GET request: canY is passed on to sendGetRequest, and the reply goes to the single-level
        // CanY handler rather than the two-level one.
        forRequest(wbsCallback).sendGetRequest(url,jsonObject,wbsCallback,"getStringDataCallbackCanY",canY);
    }
    //带Y的post
    public void getStringDataPost(String url, FormBody.Builder builder, StringCallBack wbsCallback){
        // Form-encoded POST whose reply, like the GET variant's, is parsed by the single-level
        // CanY handler.
        forRequest(wbsCallback).sendRequestPost(url,builder,wbsCallback,"getStringDataCallbackCanY");
    }
    public void getStringDataPost(String url, String jsonString, StringCallBack wbsCallback){
        // Same as the form version but with a JSON string body; the reply is handled by
        // getStringDataCallbackCanY.
        forRequest(wbsCallback).sendRequestPost(url,jsonString,wbsCallback,"getStringDataCallbackCanY");
    }
    /**
     * Checks only the outer status and hands over "data" itself rather than an inner envelope. A
     * failure reads "message", not "msg", so a missing "message" ends in "Data error.".
     */
    public void getStringDataCallbackCanY(JSONObject response){
        Log.i(TAG,response.toString());
        try {
            Log.d("测试 原始数据：",response.toString() );
            if("1".equals(response.getString("status"))){
                JSONObject data;
                try {
                    data = response.getJSONObject("data");
                }catch (Exception e){
                    // "data" is not an object: wrap the array under a "data" key
                    data =new JSONObject();
                    // If "data" is neither an object nor an array, this inner exception is
                    // swallowed and an empty object is passed on. Example:
                    // {"status":"1","data":[1,2]} yields {"data":[1,2]}, while {"status":"1"}
                    // yields {}.
                    try {
                        JSONArray data1 = response.getJSONArray("data");
                        data.put("data", data1);
                    }catch (Exception exception){}
                }
                stringCallBack.onWbsCallSuccess(data);
            }else{
                String msg = "";
                msg = response.getString("message");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(stringCallBack != null) stringCallBack.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(stringCallBack != null) stringCallBack.onWbsCallFailed("Data error.");
        }
    }
    /**
     * Same two-level check as getUpdateInfoCallback, but the whole inner data object, including
     * its own status and message, goes to the callback without conversion.
     */
    public void getStringDataCallback(JSONObject response){
        Log.i(TAG,response.toString());
        try {
            String status = response.getString("status");
            Log.d("测试 原始数据：",response.toString() );
            if("1".equals(status)){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){
                    stringCallBack.onWbsCallSuccess(data);
                }else{
                    String msg = data.getString("message");
                    if(stringCallBack != null){
                        stringCallBack.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(stringCallBack != null) stringCallBack.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(stringCallBack != null) stringCallBack.onWbsCallFailed("Data error.");
        }
    }
    public interface StringCallBack extends BaseWbsCallback{
        void onWbsCallSuccess(JSONObject list);//提交成功处理
    }


    /**
     * 快取信息查询
     */
    public void storageUserInfo(JSONObject jsonObject,StorageInfoCallBack wbsCallback){
        // The field keeps only the latest callback, so only one storage query per instance should
        // be in flight.
        storageInfoCallBack = wbsCallback;
        sendRequest(storageUserInfoUrl,jsonObject,wbsCallback, "storageUserInfoCallback");
    }
    /**
     * Success carries no data: the callback only learns that both status levels read "1".
     */
    public void storageUserInfoCallback(JSONObject response){
        Log.i(TAG,response.toString());
        try {

            if("1".equals(response.getString("status"))){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){

                    if(storageInfoCallBack != null){
                        storageInfoCallBack.onWbsCallSuccess();
                    }
                }else{
                    String msg = data.getString("message");
                    if(storageInfoCallBack != null){
                        storageInfoCallBack.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(storageInfoCallBack != null) storageInfoCallBack.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(storageInfoCallBack != null) storageInfoCallBack.onWbsCallFailed("Data error.");
        }
    }
    public interface StorageInfoCallBack extends BaseWbsCallback{
        void onWbsCallSuccess();//查询成功处理
    }


    /*****
     * 申请提交
     */

    public interface VisitorsRegisterCallback extends BaseWbsCallback{
        void onWbsCallSuccess(String message , int status);//提交成功处理
    }

    /////////////////////////////////////////
    //reason
    private ReasonListCallBack reasonListCallBack;
    /**
     * Unlike getStringData, this uses the shared reasonListCallBack field of this instance, so
     * overlapping reason requests all report to the most recent callback.
     */
    public void getReasonData(String url,JSONObject jsonObject,ReasonListCallBack wbsCallback){
        reasonListCallBack = wbsCallback;
        sendRequest(url,jsonObject,wbsCallback,"getReasonDataCallback");
    }
    /**
     * Parses like getStringDataCallback and passes the inner data object on unchanged.
     */
    public void getReasonDataCallback(JSONObject response){
        Log.i(TAG,response.toString());
        try {
            String status = response.getString("status");
            Log.d("测试 原始数据：",response.toString() );
            if("1".equals(status)){
                JSONObject data = response.getJSONObject("data");
                if("1".equals(data.getString("status"))){
                    reasonListCallBack.onWbsCallSuccess(data);
                }else{
                    String msg = data.getString("message");
                    if(reasonListCallBack != null){
                        reasonListCallBack.onWbsCallFailed(msg);
                    }
                }
            }else{
                String msg = "";
                msg = response.getString("msg");
                if(TextUtils.isEmpty(msg)) msg = "网络操作失败！";
                if(reasonListCallBack != null) reasonListCallBack.onWbsCallFailed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(reasonListCallBack != null) reasonListCallBack.onWbsCallFailed("Data error.");
        }
    }
    public interface ReasonListCallBack extends BaseWbsCallback{
        void onWbsCallSuccess(JSONObject list);//提交成功处理
    }



    /*****
     * Entity处理
     */
    private UserInfo convert2UserInfo(JSONObject jsonObject) {
        // Turns the JSON object back into text and lets JsonUtils build a UserInfo from it; how
        // keys map to fields is decided by that utility and the UserInfo class.
        UserInfo wbsReportParticipatePage = (UserInfo) JsonUtils.String2Object(jsonObject.toString(), UserInfo.class);
        return wbsReportParticipatePage;
    }




}
