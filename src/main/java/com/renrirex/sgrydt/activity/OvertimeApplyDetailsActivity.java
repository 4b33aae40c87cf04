/*
 * Shows one correction request for a sign-in or sign-out time, identified by the "applyId" intent
 * extra, and lets the current user approve, reject, cancel or edit it depending on their place in
 * the approval chain. onCreate binds the views, initData reads the id, and requestData fetches the
 * details through OvertimeApplySource. showView fills the text fields, builds the approver list
 * and sets isapproved and iscancel, which decide whether the approve/reject bar, the cancel row or
 * the "修改" button appears. Each action posts the id and user id to a DataSource endpoint; on
 * status 1 it broadcasts a home refresh, posts a MyApplyMsg on EventBus and closes the screen.
 */
package com.renrirex.sgrydt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ApprovedViewBean;
import com.renrirex.sgrydt.bean.MyApplyMsg;
import com.renrirex.sgrydt.bean.OptUserListsInfo;
import com.renrirex.sgrydt.bean.OvertimeApplyDetailsInfo;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.OvertimeApplySource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.ApprovedListView;
import com.renrirex.sgrydt.view.ApprovedView;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班申请详情
 */

public class OvertimeApplyDetailsActivity extends BaseToolbarActivity implements View.OnClickListener{

    private OvertimeApplySource applySource;
    private TextView signedWays,signedTime,memoText;
    /**
     * Request id sent as "signId" when fetching or cancelling and as "businessId" when approving
     * or rejecting; initData replaces the empty default with the intent extra, and getStringExtra
     * returns null when that extra is absent.
     */
    private String signId="";

    private ApprovedListView lv_opinion;
    private EditText ed_content;
    private TextView tv_approved_ok,tv_approved_no;
    private ApprovedView newsApprovedView;
    private LinearLayout approved_bottom;
    private RelativeLayout rl_cancel;
    //是否有审批权利，是否有取消申请的权限
    private boolean isapproved,iscancel;

    private DataSource dataSource;
    private AlertDialog disagreeDialog;

    /**
     * First record of the last successful fetch; null until showView runs, and read by
     * onRightTextClicked to prefill the edit screen.
     */
    private OvertimeApplyDetailsInfo detailsInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_overtime_apply_details;
    }

    private void initViews(){
        signedWays = (TextView) findViewById(R.id.signedWays);
        signedTime = (TextView) findViewById(R.id.signedTime);
        memoText = (TextView) findViewById(R.id.memoText);

        newsApprovedView = (ApprovedView) findViewById(R.id.approved_view);
        lv_opinion = (ApprovedListView) findViewById(R.id.lv_opinion);
        ed_content = (EditText) findViewById(R.id.ed_content);
        tv_approved_ok = (TextView) findViewById(R.id.tv_approved_ok);
        tv_approved_no = (TextView) findViewById(R.id.tv_approved_no);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        tv_approved_ok.setOnClickListener(this);
        tv_approved_no.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        approved_bottom = (LinearLayout) findViewById(R.id.approved_bottom);
    }

    private void initData() {
        setTitle("补打审批");
        showLeftText(R.mipmap.title_back, "返回");
        if (getIntent() != null) {
            signId = getIntent().getStringExtra("applyId");
        }

        applySource=new OvertimeApplySource();
        dataSource=new DataSource();
        requestData();
    }

    /**
     * Loads the details for signId, keeping the loading dialog up until either callback fires;
     * success hands the list to showView and failure only shows the message, so the screen stays
     * empty.
     */
    private void requestData(){
        JSONObject params = new JSONObject();
        try {
            params.put("signId",signId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        applySource.sendMineData(params, new OvertimeApplySource.OvertimeApplyCallback() {
            @Override
            public void onSuccess(List<OvertimeApplyDetailsInfo> detailsInfos) {
                LoadingDialog.dismiss();
                showView(detailsInfos);
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                showToast(msg);
            }
        });
    }

    /**
     * An empty result list leaves every view untouched and detailsInfo stays null.
     */
    private void showView(List<OvertimeApplyDetailsInfo> detailsInfos) {
        if (detailsInfos.size() > 0) {
            detailsInfo = detailsInfos.get(0);

            //显示签到方式: 1：签到  2：签退
            String isInOut = "";
            // Any code other than "1" or "2" leaves the sign method text blank.
            switch(detailsInfo.getIsInOut()){
                case "1":
                    isInOut="签到";
                    break;
                case "2":
                    isInOut="签退";
                    break;
            }
            signedWays.setText(isInOut);

            // Cuts the time at its last colon, so "08:30:00" becomes "08:30"; storing it back
            // means the edit screen receives the shortened value too.
            String mtime=detailsInfo.getSignedTime().substring(0,detailsInfo.getSignedTime().lastIndexOf(":"));
            detailsInfo.setSignedTime(mtime);

            signedTime.setText(detailsInfo.getSignedTime());
            memoText.setText(detailsInfo.getMemoText());

            // Entry 0 of the operator list is treated as the applicant and later entries as
            // approvers; the loop both sets the permission flags and builds one display bean per
            // entry.
            ArrayList<OptUserListsInfo> statusBeans = detailsInfos.get(0).getOptUserLists();
            ArrayList<ApprovedViewBean> beens=new ArrayList<>();
            UserInfo userInfo=UserInfo.getInstance();
            if(statusBeans!=null){
                for (int i=0;i<statusBeans.size();i++){
                    // When the current employee is the applicant they never approve, and they may
                    // cancel only while statusC is "0".
                    if(i==0){
                        if(userInfo.getEmpCode().equals(statusBeans.get(0).getUserId())){
                            isapproved=false;
                            iscancel=detailsInfos.get(0).getStatusC().equals("0");
                        }
                    }else{
                        // An approver whose own status is still empty may approve; if the employee
                        // appears more than once, the last matching entry decides.
                        if(userInfo.getEmpCode().equals(statusBeans.get(i).getUserId())){
                            isapproved=(statusBeans.get(i).getStatus()==null||statusBeans.get(i).getStatus().length()<=0);
                        }
                    }
                    ApprovedViewBean textBlueBean=new ApprovedViewBean();
                    textBlueBean.setName(statusBeans.get(i).getUserName());
                    // A non-empty status string is parsed as an integer for display; an empty or
                    // null status is shown as 5.
                    if(statusBeans.get(i).getStatus()!=null&&statusBeans.get(i).getStatus().length()>0){
                        textBlueBean.setStatus(Integer.parseInt(statusBeans.get(i).getStatus()));
                    }else{
                        textBlueBean.setStatus(5);
                    }
                    textBlueBean.setListTime(statusBeans.get(i).getDisTime());
                    textBlueBean.setTime(statusBeans.get(i).getDisTime());
                    // The avatar URL is DataSource.imgurl with the entry's image path appended.
                    textBlueBean.setUrl(DataSource.imgurl+statusBeans.get(i).getUserImg());
                    textBlueBean.setRemark(statusBeans.get(i).getRemark());
                    textBlueBean.setUserCode(statusBeans.get(i).getUserId());
                    textBlueBean.setShowTime(true);
                    beens.add(textBlueBean);
                }
                // The same bean list feeds both the approval progress view and the opinion list.
                newsApprovedView.setData(beens);
                lv_opinion.setData(beens);
            }
            // Users who cannot approve get the detail title, no approve/reject bar, and the cancel
            // row only when iscancel is set.
            if(!isapproved){
                setTitle("补打详情");
                approved_bottom.setVisibility(View.GONE);

                if (iscancel)
                    rl_cancel.setVisibility(View.VISIBLE);
                else
                    rl_cancel.setVisibility(View.GONE);

                // The edit button appears only for the applicant and only when statusC is "3";
                // onRightTextClicked then opens PunchCardApplyActivity.
                if (statusBeans != null && statusBeans.size() > 0
                        && userInfo.getEmpCode().equals(statusBeans.get(0).getUserId()) && "3".equals(detailsInfos.get(0).getStatusC())) {
                    showRightText("修改");
                }
            }else{
                setTitle("补打审批");
                approved_bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends an approval for this request with businessType "4"; spaces are stripped from the typed
     * opinion and an empty opinion is sent as "无意见".
     */
    public void approvedOk() {
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        String memoText = ed_content.getText().toString().replace(" ", "");
        if (memoText == null || memoText.length() == 0) {
            memoText = "无意见";
        }
        try {
            params.put("businessId",signId);
            params.put("businessType","4");
            params.put("userId", userId);
            params.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.approvedOK);
        Log.d("测试 参数", params.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedOK, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    // A status other than 1 keeps the screen open and shows the server's message;
                    // a missing "status" or "message" key lands in the catch and shows a generic
                    // error.
                    if (response.getInt("status") == 1) {
                        // The home refresh broadcast and the MyApplyMsg event let other screens
                        // reload before this one finishes.
                        HomeFragment.sendHomeRefreshBroadcast(OvertimeApplyDetailsActivity.this);
                        rendEventBus();
                        finish();
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(OvertimeApplyDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Toast.makeText(OvertimeApplyDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a MyApplyMsg with backRefresh set on the default EventBus for any subscribed list
     * screen.
     */
    public void rendEventBus() {
        MyApplyMsg myApplyMsg = new MyApplyMsg();
        myApplyMsg.setBackRefresh(true);
        EventBus.getDefault().post(myApplyMsg);
    }

    /**
     * Same request shape as approvedOk but sent to the rejection endpoint; it is reached only from
     * the confirm button of the reject dialog.
     */
    public void approvedNO() {
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        String memoText = ed_content.getText().toString().replace(" ", "");
        if (memoText == null || memoText.length() == 0) {
            memoText = "无意见";
        }
        try {
            params.put("businessId",signId);
            params.put("businessType","4");
            params.put("userId", userId);
            params.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.approvedNo);
        Log.d("测试 参数", params.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedNo, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    if (response.getInt("status") == 1) {
                        HomeFragment.sendHomeRefreshBroadcast(OvertimeApplyDetailsActivity.this);
                        rendEventBus();
                        finish();
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(OvertimeApplyDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Toast.makeText(OvertimeApplyDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Cancels the request by sending only signId and userId, with no opinion text; the success and
     * failure handling matches the approval calls.
     */
    public void cancelApply() {
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            params.put("signId", signId);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.getBudaCancelUrl);
        Log.d("测试 参数", params.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.getBudaCancelUrl, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    if (response.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(OvertimeApplyDetailsActivity.this);
                        finish();
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OvertimeApplyDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(OvertimeApplyDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Toast.makeText(OvertimeApplyDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    /**
     * Passes the stored sign method, the shortened time and the memo to PunchCardApplyActivity;
     * the button exists only after showView has set detailsInfo.
     */
    @Override
    protected void onRightTextClicked() {
        Intent intent = new Intent(this, PunchCardApplyActivity.class);
        intent.putExtra("isInOut",detailsInfo.getIsInOut());
        intent.putExtra("signedTime",detailsInfo.getSignedTime());
        intent.putExtra("memoText",detailsInfo.getMemoText());
        startActivity(intent);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Approve and cancel act immediately, while reject first asks for confirmation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_approved_ok:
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
     * A new confirmation dialog is built on each call unless one is showing; its positive button
     * runs approvedNO and the negative button closes it without a request.
     */
    private void showDisagreeDialog() {
        if (null != disagreeDialog && disagreeDialog.isShowing()) {
            disagreeDialog.show();
            return;
        }
        disagreeDialog=new AlertDialog.Builder(this)
                .setMessage("确定驳回这条补打申请？")
                .setNegativeButton("取消",null)
                .setPositiveButton("驳回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        approvedNO();
                    }
                }).create();
        disagreeDialog.show();
    }

}
