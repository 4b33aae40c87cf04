/*
 * Shows one business-trip application fetched by its applyId and lets the current user approve,
 * reject or cancel it, depending on where they stand in the approver list. onCreate registers with
 * EventBus, binds the views and calls requestData, whose first "data" element becomes
 * businessTripDetilBean. setData then fills the fields, sets isapproved and iscancel, and those
 * two flags choose the title and which bottom controls appear. approvedOk, approvedNO (reached
 * through a confirm dialog) and cancelApply each post a request; on status 1 they post a
 * MyApplyMsg refresh, send the home refresh broadcast and finish. A "BusinessTripOk" string event
 * does the same refresh and close, and onDestroy unregisters from EventBus.
 */
package com.renrirex.sgrydt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ApprovedViewBean;
import com.renrirex.sgrydt.bean.BusinessTripDetilBean;
import com.renrirex.sgrydt.bean.MyApplyMsg;
import com.renrirex.sgrydt.bean.OptUserListBean;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.ApprovedListView;
import com.renrirex.sgrydt.view.ApprovedView;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTripDetailsActivity extends IBaseToolbarActivity implements View.OnClickListener {
    private RelativeLayout rl_cancel;
    private TextView tv_address ;
    private TextView tv_startDate ;
    private TextView tv_endDate ;
    private TextView tv_totalTime ;
    private TextView tv_reason;
    private TextView tv_approved_ok ;
    private TextView tv_approved_no ;
    private EditText ed_content ;
    private DataSource dataSource;
    private BusinessTripDetilBean businessTripDetilBean;
    /**
     * Read from the "applyId" intent extra; sent as applyId to the detail and cancel requests and
     * as businessId to approve and reject.
     */
    private String applyId ;
    /**
     * Set only in setData: true when the current empCode matches a non-first entry whose status is
     * null or empty, otherwise false; it chooses between the approval bar and the plain detail
     * view.
     */
    private boolean isapproved ;//是否是审批人
    private LinearLayout approved_bottom ;
    private ApprovedView approved_view ;
    private ApprovedListView approvedListView ;
    /**
     * True only when the current user is entry 0 of the approver list and statusC is "0"; it then
     * shows the cancel button.
     */
    private boolean iscancel ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request starts so a "BusinessTripOk" event can close this screen;
        // it is undone in onDestroy.
        EventBus.getDefault().register(this);
        applyId = getIntent().getStringExtra("applyId") ;
        initView();
        // Must exist before requestData, which reads its URL fields and sends through it.
        dataSource = new DataSource();
        initData();
        requestData();
    }

    /**
     * Receives every String posted on the default bus; only "BusinessTripOk" triggers the refresh
     * and finish. With no threadMode given, EventBus calls it on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(String eventorderDetailBack) {
        if("BusinessTripOk".equals(eventorderDetailBack)){
            rendEventBus();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_business_trip_details;
    }

    private void initData() {
    }


    private void initView() {
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel) ;
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
        tv_reason=(TextView) findViewById(R.id.tv_reason);
        tv_approved_ok=(TextView) findViewById(R.id.tv_approved_ok);
        tv_approved_no=(TextView) findViewById(R.id.tv_approved_no) ;
        ed_content = (EditText) findViewById(R.id.ed_content) ;
        // All three clickable views go through the single onClick switch below.
        tv_approved_ok.setOnClickListener(this);
        tv_approved_no.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);

        approved_bottom = (LinearLayout) findViewById(R.id.approved_bottom);
        approved_view = (ApprovedView) findViewById(R.id.approved_view);
        approvedListView = (ApprovedListView) findViewById(R.id.lv_approved);
        // The title starts empty; setData later sets it once the detail arrives.
        initTitleBar();

    }
    /**
     * Sends applyId and userId to the detail URL; the loading dialog is dismissed in both
     * callbacks, and a failed call only shows the error text.
     */
    public void requestData(){
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            params.put("applyId", applyId);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",dataSource.businessTripDetilsUrl) ;
        Log.d("测试 参数",params.toString()) ;
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.businessTripDetilsUrl, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", result.toString());
                try {
                    // Only the first element of the "data" array is read. If the array is empty or
                    // missing, an exception is caught below and nothing is shown.
                    JSONObject datas = (JSONObject) result.getJSONArray("data").get(0);
                    businessTripDetilBean = (BusinessTripDetilBean) JsonUtils.String2Object(datas.toString(), BusinessTripDetilBean.class);
                } catch (Exception e) {
                    Toast.makeText(BusinessTripDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }

                // Runs only when parsing succeeded.
                if (businessTripDetilBean == null) return;
                setData();
            }

            @Override
            public void onWbsCallFailed(String errData) {
                LoadingDialog.dismiss();
                Toast.makeText(BusinessTripDetailsActivity.this, errData, Toast.LENGTH_LONG).show();
            }
        });


    }
    /**
     * Approves with the text from ed_content, sending businessType "2" and the applyId as
     * businessId.
     */
    public void approvedOk(){
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        // Only ASCII spaces are stripped, so "  ok  " becomes "ok"; a note of spaces alone becomes
        // empty and falls back to the default text on the next line.
        String memoText = ed_content.getText().toString().replace(" ","");
        if(memoText == null || memoText.length() ==0) memoText = "无意见" ;
        try {
            params.put("businessId", applyId);
            params.put("businessType", "2");
            params.put("userId", userId);
            params.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",dataSource.approvedOK) ;
        Log.d("测试 参数",params.toString()) ;
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedOK, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", result.toString());
                try {
                    int status = 0 ;
                    // getInt throws if "status" is missing or not numeric, landing in the catch
                    // that shows the structure-error toast.
                    status =  result.getInt("status") ;
                    // On status 1 the list refresh, home broadcast and finish run first; the
                    // server message is toasted on every path, including after finish.
                    if(status == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(BusinessTripDetailsActivity.this);
                        finish();

                    }
                    showLongToast(result.getString("message"));
                } catch (Exception e) {
                    Toast.makeText(BusinessTripDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errData) {
                LoadingDialog.dismiss();
                Toast.makeText(BusinessTripDetailsActivity.this, errData, Toast.LENGTH_LONG).show();
            }
        });


    }
    /**
     * Posts a MyApplyMsg with backRefresh true so any subscriber holding the application list can
     * reload it.
     */
    public void rendEventBus(){
        MyApplyMsg myApplyMsg = new MyApplyMsg();
        myApplyMsg.setBackRefresh(true);
        EventBus.getDefault().post(myApplyMsg);
    }
    /**
     * Builds the same request as approvedOk but posts it to the approvedNo URL; it is called only
     * from the positive button of the reject dialog.
     */
    public void approvedNO(){
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        String memoText = ed_content.getText().toString().replace(" ","");
        if(memoText == null || memoText.length() ==0) memoText = "无意见" ;
        try {
            params.put("businessId", applyId);
            params.put("businessType", "2");
            params.put("userId", userId);
            params.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",dataSource.approvedNo) ;
        Log.d("测试 参数",params.toString()) ;
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedNo, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", result.toString());
                try {
                    int status = 0 ;
                    status = result.getInt("status") ;
                    if(status == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(BusinessTripDetailsActivity.this);
                        finish();
                    }
                    showLongToast(result.getString("message"));
                } catch (Exception e) {
                    Toast.makeText(BusinessTripDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errData) {
                LoadingDialog.dismiss();
                Toast.makeText(BusinessTripDetailsActivity.this, errData, Toast.LENGTH_LONG).show();
            }
        });
    }
    //取消申请
    public void cancelApply(){
        // Unlike approve and reject, cancelling sends applyId rather than businessId and no memo.
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            params.put("applyId", applyId);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",dataSource.businessTripCancelUrl) ;
        Log.d("测试 参数",params.toString()) ;
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.businessTripCancelUrl, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", result.toString());
                try {
                    int status = 0 ;
                    status = result.getInt("status") ;
                    // On status 1 the screen refreshes and finishes before the message toast;
                    // otherwise only the message is shown and the screen stays open.
                    if(status == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(BusinessTripDetailsActivity.this);
                        finish();
                        Toast.makeText(BusinessTripDetailsActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BusinessTripDetailsActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BusinessTripDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String errData) {
                LoadingDialog.dismiss();
                Toast.makeText(BusinessTripDetailsActivity.this, errData, Toast.LENGTH_LONG).show();
            }
        });


    }


    /**
     * Fills the views from businessTripDetilBean, builds the approval-step list and decides which
     * actions the current user gets.
     */
    public void setData() {
        tv_address.setText(businessTripDetilBean.getEvectionTravel()) ;
        // A value longer than 10 characters, such as the form yyyy-MM-dd HH:mm:ss, is cut to its
        // first 10 characters, yyyy-MM-dd. The bean is also updated, so getTime parses the short
        // form and the edit screen receives it; null or shorter values are shown unchanged.
        if(businessTripDetilBean.getBeginTime() == null ||businessTripDetilBean.getBeginTime().length()<11) {
            tv_startDate.setText(businessTripDetilBean.getBeginTime());
        }else {
            tv_startDate.setText(businessTripDetilBean.getBeginTime().substring(0,10));
            businessTripDetilBean.setBeginTime(businessTripDetilBean.getBeginTime().substring(0,10));
        }
        if(businessTripDetilBean.getEndTime() == null || businessTripDetilBean.getEndTime().length()<11) {
            tv_endDate.setText(businessTripDetilBean.getEndTime());
        }else {
            tv_endDate.setText(businessTripDetilBean.getEndTime().substring(0,10));
            businessTripDetilBean.setEndTime(businessTripDetilBean.getEndTime().substring(0,10));
        }
        // Gives the inclusive day count between the trimmed dates, or "" when either date fails to
        // parse.
        tv_totalTime.setText(getTime(businessTripDetilBean.getBeginTime(),businessTripDetilBean.getEndTime())) ;
        tv_reason.setText(businessTripDetilBean.getEvectionReasonText());
        ArrayList<OptUserListBean> userInfos = businessTripDetilBean.getOptUserLists();
        ArrayList<ApprovedViewBean> approvedViewBeens = new ArrayList<>();
        UserInfo userInfo = UserInfo.getInstance() ;
        // Entry 0 is treated as the applicant. Each later entry whose userId equals the current
        // empCode overwrites isapproved, so the last match wins.
        for(int i = 0 ; userInfos != null && i <userInfos.size(); i ++){
            /**
             * 判断当前这一项是否是审批人
             */

            if(i == 0 && userInfo.getEmpCode().equals(userInfos.get(0).getUserId())){
                // The applicant is never an approver; whether they may cancel depends on statusC
                // being "0".
                isapproved = false ;
                if(businessTripDetilBean.getStatusC().equals("0"))iscancel = true ;
                else iscancel = false ;

            }else if(userInfo.getEmpCode().equals(userInfos.get(i).getUserId())){
                // A matching approver may act only while their own entry has no status, that is,
                // while they have not decided yet.
                if(userInfos.get(i).getStatus() == null || userInfos.get(i).getStatus().length()<=0)
                    isapproved = true ;
                else isapproved = false ;
            }

            /**
             * 设置审批过程中的数据
             */
            ApprovedViewBean approvedViewBean = new ApprovedViewBean() ;
            approvedViewBean.setName(userInfos.get(i).getUserName());
            // A numeric status is passed through; a null or empty one becomes 5 for the step
            // views.
            if(userInfos.get(i).getStatus() != null && userInfos.get(i).getStatus().length() > 0 )
                approvedViewBean.setStatus(Integer.parseInt(userInfos.get(i).getStatus()));
            else approvedViewBean.setStatus(5);
            approvedViewBean.setListTime(userInfos.get(i).getDisTime());
            approvedViewBean.setTime(userInfos.get(i).getDisTime());
            // Backslashes are removed from the image path before DataSource.imgurl is prefixed.
            approvedViewBean.setUrl(DataSource.imgurl+userInfos.get(i).getUserImg().replace("\\","")) ;
            approvedViewBean.setRemark(userInfos.get(i).getRemark());
            approvedViewBean.setUserCode(userInfos.get(i).getUserId());
            approvedViewBean.setShowTime(true);
            approvedViewBeens.add(approvedViewBean);

        }
        // The same list feeds both the step view and the list view.
        approved_view.setData(approvedViewBeens);
        approvedListView.setData(approvedViewBeens);
        // This path also covers a user who appears nowhere in the list, since both flags stay
        // false: the detail title with no approve or cancel controls.
        if(!isapproved){
            setTitle("出差详情");
            approved_bottom.setVisibility(View.GONE);
            if(iscancel){
                rl_cancel.setVisibility(View.VISIBLE);
            }else {
                rl_cancel.setVisibility(View.GONE);
            }
            /**
             * 如果申请被驳回,申请人右上角显示修改按钮
             */
            if(userInfo.getEmpCode().equals(userInfos.get(0).getUserId())&&"3".equals(businessTripDetilBean.getStatusC())) {
                // Only the applicant sees the right-hand "修改" button, and only when statusC is
                // "3".
                showTitleRightButton();
                hideTitleRightImg();
                setTitleRightButtonText("修改");
                setTitleRightButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BusinessTripDetailsActivity.this, BusinessTripActivity.class);
                        Bundle bundle = new Bundle() ;
                        // The bean is nested as "data" inside a Bundle under the extra "datas", so
                        // BusinessTripActivity must read it in that shape.
                        bundle.putSerializable("data",businessTripDetilBean);
                        intent.putExtra("datas",bundle);
                        startActivity(intent);
                    }
                });
            }
        }else {
            // An approver sees the approve and reject bar and the memo field.
            setTitle("出差审批");
            approved_bottom.setVisibility(View.VISIBLE);
        }
    }
    public void initTitleBar(){
        setTitle("");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Approve is sent at once, reject first asks for confirmation, and cancel is sent without
        // any prompt.
        switch (v.getId()){
            case  R.id.tv_approved_ok:
                approvedOk();
                break;
            case R.id.tv_approved_no:
                showDisagreeDialog();
                break;
            case R.id.rl_cancel:
                cancelApply();
                break;
        }
    }
    /**
     * Returns a day count with the "天" suffix. Example: start and end 2 days apart gives 172800000
     * ms; 172800000 / 86400000 = 2, plus 1 gives "3天". Equal dates give "1天". A positive gap under
     * one day matches neither branch and returns the empty s, and a negative gap returns "".
     */
    public String getTime(String startTime,String endTime) {
        String s = "";
        String baseT1 = stringToDate(startTime);// 换成毫秒,时间的加减需要换成毫秒
        String baseT2 = stringToDate(endTime);// 换成毫秒

        // Both values are epoch milliseconds as strings. A "" from a failed parse gives "".
        if (baseT1.length() == 0 || baseT2.length() == 0) return "";
        long between = Long.parseLong(baseT2) - Long.parseLong(baseT1);
        if (between >= 0) {
            if (between >= 24 * 3600 * 1000) {
                s = String.valueOf(between / (24 * 3600 * 1000) + 1) + "天";
            } else if (between == 0){
                s = "1"+"天";
            }

            return s;
        } else {
            return "";
        }

    }
    /**
     * Parses yyyy-MM-dd as local midnight and returns its epoch milliseconds as text; a parse
     * error or null input returns "", which getTime treats as no duration.
     */
    public String stringToDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateValue;
        try {
            dateValue = sdf.parse(dateString);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return "";
        }
        return String.valueOf(dateValue.getTime()) ;
    }
    /**
     * Kept across clicks so a dialog that is already showing is reused instead of stacked.
     */
    private AlertDialog disagreeDialog;
    private void showDisagreeDialog() {
        if (disagreeDialog != null && disagreeDialog.isShowing()) {
            disagreeDialog.show();
            return;
        }
        // A new dialog is built unless one is already showing.
        disagreeDialog = new AlertDialog.Builder(this).setMessage("确定驳回这条出差申请？").setNegativeButton("取消", null)
                .setPositiveButton("驳回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reject request is sent only from this button; "取消" just closes the
                        // dialog.
                        approvedNO();
                    }
                }).create();
        disagreeDialog.show();
    }
}
