/*
 * Shows one overtime application and lets the current user approve it, reject it, cancel it or
 * open it for editing, depending on their place in the approver list. onCreate reads the
 * application id from the Intent, binds the views and sends a detail request through DataSource.
 * The callback maps the first element of the response's "data" array into a
 * WorkOverTimeDetilsBean. setData then fills the fields, builds the approver timeline, and sets
 * the isapproved and iscancel flags that pick the title and the visible controls. Approve, reject
 * and cancel each post to their own endpoint; when the response status is 1, they post a
 * MyApplyMsg refresh event, broadcast a home refresh and close the screen.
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
import com.renrirex.sgrydt.bean.MyApplyMsg;
import com.renrirex.sgrydt.bean.OptUserListBean;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.bean.WorkOverTimeDetilsBean;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班详情
 */
public class WorkOverTimeDetailsActivity extends IBaseToolbarActivity implements View.OnClickListener {

    private TextView tv_startDate;//开始时间
    private TextView tv_endDate;//结束时间
    private TextView tv_totalTime;//加班总时长
    private TextView tv_isholidays;//加班类型
    private TextView tv_reason;//加班原因
    private TextView tv_cancel;//取消申请
    private EditText ed_content;//意见
    private TextView tv_approved_ok;//同意
    private TextView tv_approved_no;//不同意
    private RelativeLayout rl_cancel;//取消申请
    private TextView tv_overtime_calculate;//加班计算方式
    private ApprovedListView approvedListView;//审批列表
    private ApprovedView approved_view;//审批列表
    private LinearLayout approved_bottom;//审批同意不同意
    /**
     * Application id from the "applyId" Intent extra; it is sent as "applyId" by the detail and
     * cancel requests and as "businessId" by the approve and reject requests.
     */
    private String applyId ;
    /**
     * Stays false unless setData finds the current user's employee code on a non-first approver
     * entry; the last such entry wins, and the flag is true only when that entry's status is null
     * or empty.
     */
    private boolean isapproved;//是否能审批
    private DataSource dataSource;
    /**
     * Null until a detail response parses; if parsing throws, it keeps its earlier value. The edit
     * screen receives this object after setData has cut its times to 16 characters.
     */
    private WorkOverTimeDetilsBean workOverTimeDetilsBean;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_work_over_time_detils;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so a "workOverTimeOk" string can close this
        // screen at any point; onDestroy removes the registration.
        EventBus.getDefault().register(this);
        applyId = getIntent().getStringExtra("applyId");
        initView();
        // requestData reads URL fields from dataSource and calls it, so dataSource must be created
        // before requestData runs.
        dataSource = new DataSource();
        initData();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, on the posting thread because no
     * threadMode is set; only the key "workOverTimeOk" triggers the refresh event and closes the
     * screen.
     */
    @Subscribe
    public void onEventMainThread(String key) {
        if ("workOverTimeOk".equals(key)) {
            rendEventBus();
            finish();
        }
    }

    private void initView() {
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
        tv_isholidays = (TextView) findViewById(R.id.tv_isholidays);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_approved_ok = findViewById(R.id.tv_approved_ok);
        tv_approved_no = findViewById(R.id.tv_approved_no);
        tv_overtime_calculate = findViewById(R.id.tv_overtime_calculate);
        ed_content = findViewById(R.id.ed_content);
        tv_approved_ok.setOnClickListener(this);
        tv_approved_no.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        approved_bottom = findViewById(R.id.approved_bottom);
       // The title starts empty; setData picks "加班审批" or "加班详情" once the details arrive.
       initTitleBar();
        approved_view = findViewById(R.id.approved_view);
        approvedListView = findViewById(R.id.lv_approved);
    }

    /**
     *  请求加班详情数据
     */
    public void requestData() {
        // The body is {"applyId", "userId"}, with userId read from shared preferences; if a put
        // fails, the trace is printed and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            jsonObject.put("applyId", applyId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",  dataSource.workOverTimeDetilsUrl);
        Log.d("测试 参数", jsonObject.toString());
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.workOverTimeDetilsUrl, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    // A missing "data" key, an empty array or a failed mapping all end in the
                    // toast below; the bean then keeps its earlier value.
                    workOverTimeDetilsBean = (WorkOverTimeDetilsBean) JsonUtils.String2Object(response.getJSONArray("data").get(0).toString(), WorkOverTimeDetilsBean.class);
                } catch (Exception e) {
                    Toast.makeText(WorkOverTimeDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Runs even after a parse failure; setData returns early when the bean is null.
                setData();
            }

            @Override
            public void onWbsCallFailed(String content) {
                LoadingDialog.dismiss();
                Toast.makeText(WorkOverTimeDetailsActivity.this, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     *  调用接口审批同意
     */
    public void approvedOk() {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        // Removes only space characters, so an opinion of "   " becomes "" and is then sent as
        // "无意见".
        String content = ed_content.getText().toString().replace(" ", "");
        if (content == null || content.length() == 0) {
            content = "无意见";
        }
        try {
            jsonObject.put("businessId", applyId);
            // The fixed businessType "3" is also sent by approvedNO; the two requests differ only
            // in their endpoint.
            jsonObject.put("businessType", "3");
            jsonObject.put("userId", userId);
            jsonObject.put("memoText", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",  dataSource.approvedOK);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedOK, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    // Status 1 posts the refresh event, broadcasts a home refresh and finishes;
                    // any other status only shows the server message.
                    if (response.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(WorkOverTimeDetailsActivity.this);
                        finish();
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WorkOverTimeDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String content) {
                LoadingDialog.dismiss();
                Toast.makeText(WorkOverTimeDetailsActivity.this, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a MyApplyMsg with backRefresh set to true. It runs after a successful approve, reject
     * or cancel, and when the "workOverTimeOk" event arrives.
     */
    public void rendEventBus() {
        MyApplyMsg myApplyMsg = new MyApplyMsg();
        myApplyMsg.setBackRefresh(true);
        EventBus.getDefault().post(myApplyMsg);
    }

    /**
     *  调用接口审批不同意
     */
    public void approvedNO() {
        // Builds the same body as approvedOk but posts to approvedNo; it is only called from the
        // confirm button of the reject dialog.
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        String content = ed_content.getText().toString().replace(" ", "");
        if (content == null || content.length() == 0) {
            content = "无意见";
        }
        try {
            jsonObject.put("businessId", applyId);
            jsonObject.put("businessType", "3");
            jsonObject.put("userId", userId);
            jsonObject.put("memoText", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",  dataSource.approvedNo);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.approvedNo, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    if (response.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(WorkOverTimeDetailsActivity.this);
                        finish();
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WorkOverTimeDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String content) {
                LoadingDialog.dismiss();
                Toast.makeText(WorkOverTimeDetailsActivity.this, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Set only when the current user is the first entry in the approver list, and true only when
     * statusC equals "0".
     */
    private boolean iscancel;//是否具有取消权限
    /**
     *  取消加班申请
     */
    public void cancelApply() {
        // The body has the same shape as the detail request; no confirmation is asked before it is
        // sent.
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this); ;
        try {
            jsonObject.put("applyId", applyId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url",  dataSource.workOverTimeCancelUrl);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.workOverTimeCancelUrl, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                try {
                    if (response.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(WorkOverTimeDetailsActivity.this);
                        finish();
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WorkOverTimeDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WorkOverTimeDetailsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String content) {
                LoadingDialog.dismiss();
                Toast.makeText(WorkOverTimeDetailsActivity.this, content, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     *  设置界面数据
     */
    public void setData() {
        // Times longer than 16 characters are cut to the first 16 ("yyyy-MM-dd HH:mm"), and the
        // cut value is written back to the bean. Both getTime and the edit screen rely on that
        // minute-level format.
        if(workOverTimeDetilsBean != null){
            if(workOverTimeDetilsBean.getBeginTime() != null && workOverTimeDetilsBean.getBeginTime().length()>16){
                tv_startDate.setText(workOverTimeDetilsBean.getBeginTime().substring(0,16));
                workOverTimeDetilsBean.setBeginTime(workOverTimeDetilsBean.getBeginTime().substring(0,16));
            }else{
                tv_startDate.setText(workOverTimeDetilsBean.getBeginTime());
            }
            if(workOverTimeDetilsBean.getEndTime() != null && workOverTimeDetilsBean.getEndTime().length()>16){
                tv_endDate.setText(workOverTimeDetilsBean.getEndTime().substring(0,16));
                workOverTimeDetilsBean.setEndTime(workOverTimeDetilsBean.getEndTime().substring(0,16));
            }else{
                tv_endDate.setText(workOverTimeDetilsBean.getEndTime());
            }


            // Works on the already cut times; a time that does not parse gives an empty total.
            tv_totalTime.setText(getTime(workOverTimeDetilsBean.getBeginTime(),workOverTimeDetilsBean.getEndTime()));
            tv_isholidays.setText(workOverTimeDetilsBean.getIsHolidays() =="0"?"否":"是");
            // "0" shows 延时加班 and "1" shows 休息加班; null or any other value shows 节日加班.
            if("0".equals(workOverTimeDetilsBean.getIsHolidays())){
                tv_isholidays.setText("延时加班");
            }else if("1".equals(workOverTimeDetilsBean.getIsHolidays())){
                tv_isholidays.setText("休息加班");
            }else{
                tv_isholidays.setText("节日加班");
            }
            tv_reason.setText(workOverTimeDetilsBean.getReasonText());
            // "0" shows 申请加班费 and "1" shows 申请调休; any other value, null included, shows 未定义.
            if("0".equals(workOverTimeDetilsBean.getAccountingType())){
                tv_overtime_calculate.setText("申请加班费");
            }else if("1".equals(workOverTimeDetilsBean.getAccountingType())){
                tv_overtime_calculate.setText("申请调休");
            }else{
                tv_overtime_calculate.setText("未定义");
            }

        }

        // 数据解析失败时没有审批人列表可显示
        if (workOverTimeDetilsBean == null) {
            return;
        }
        List<OptUserListBean> list = workOverTimeDetilsBean.getOptUserLists();
        ArrayList<ApprovedViewBean> stepAndTimes = new ArrayList<>();
        UserInfo userInfo = UserInfo.getInstance();
        // Index 0 is treated as the applicant: a match there clears isapproved and sets iscancel
        // from statusC. A match on a later entry sets isapproved instead. A user who matches no
        // entry keeps the flag values they already had.
        for (int i = 0; i <list.size(); i++) {
            if (i == 0 && userInfo.getEmpCode().equals(list.get(0).getUserId())) {
                isapproved = false;
                iscancel = workOverTimeDetilsBean.getStatusC().equals("0");
            } else if (userInfo.getEmpCode().equals( list.get(i).getUserId())) {
                isapproved = list.get(i).getStatus() == null || list.get(i).getStatus().length() <= 0;
            }
            ApprovedViewBean model = new ApprovedViewBean();
            model.setName(list.get(i).getUserName());
            // A non-empty status is parsed as an int, so a non-numeric status throws here; an
            // empty status is shown as 5.
            if (list.get(i).getStatus() != null && list.get(i).getStatus().length() > 0) {
                model.setStatus(Integer.parseInt(list.get(i).getStatus()));
            } else {
                model.setStatus(5);
            }
            model.setTime(list.get(i).getDisTime());
            // The avatar URL is DataSource.imgurl with the entry's userImg appended.
            model.setUrl(DataSource.imgurl+ list.get(i).getUserImg());
            model.setRemark(list.get(i).getRemark());
            model.setListTime(list.get(i).getDisTime());
            model.setUserCode(list.get(i).getUserId());
            model.setShowTime(true);
            stepAndTimes.add(model);
        }
        // The same list feeds both the step view and the list view.
        approved_view.setData(stepAndTimes);
        approvedListView.setData(stepAndTimes);
        // Only an approver with an open step sees the approve/reject bar; all other users get
        // detail mode, where the cancel row follows iscancel.
        if (isapproved) {
            setTitle("加班审批");
            approved_bottom.setVisibility(View.VISIBLE);
        } else {
            setTitle("加班详情");
            approved_bottom.setVisibility(View.GONE);
            if (iscancel) {
                rl_cancel.setVisibility(View.VISIBLE);
            } else {
                rl_cancel.setVisibility(View.GONE);
            }
            // Only the applicant gets the 修改 button, and only when statusC is "3". It opens
            // WorkOverTimeActivity with the bean under key "data", inside a Bundle stored as extra
            // "datas".
            if(userInfo.getEmpCode().equals( list.get(0).getUserId())  ){
                if("3".equals(workOverTimeDetilsBean.getStatusC())){
                    showTitleRightButton();
                    hideTitleRightImg();
                    setTitleRightButtonText("修改");
                    setTitleRightButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(WorkOverTimeDetailsActivity.this,WorkOverTimeActivity.class);
                            Bundle data = new Bundle();
                            data.putSerializable("data",workOverTimeDetilsBean);
                            intent.putExtra("datas",data);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets an empty title and a back button that finishes the activity; setData changes the title
     * later.
     */
    public void initTitleBar() {
        setTitle("");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Approve sends its request at once, reject first asks through a confirmation dialog, and
        // the cancel row sends its request with no prompt.
        switch (v.getId()) {
            //审批同意
            case R.id.tv_approved_ok:
                approvedOk();
                break;
            //审批不同意
            case R.id.tv_approved_no:
                showDisagreeDialog();
                break;
            case R.id.rl_cancel:
                cancelApply();
                break;

        }
    }

    /**
     * Returns the duration from start to end in days, hours and minutes, or "" when either time
     * fails to parse or end is not after start. For example, 08:00 to 10:30 gives 9,000,000 ms,
     * which prints as 2小时30分钟. A span of 93,900,000 ms prints as 1天2小时5分钟.
     */
    public String getTime(String startTime,String endTime) {
        String time = "";
        String startTimeStr=stringToDate(startTime);
        String endTimeStr=stringToDate(endTime);
        if (startTimeStr.length() == 0 || endTimeStr.length() == 0) {
            return "";
        }

        long i = Long.parseLong(endTimeStr) - Long.parseLong(startTimeStr);
        if(i>0){
            // The constants are int products; the largest, 86,400,000 ms per day, fits in an int.
            // Each difference is a long.
            if (i >= 1000 * 60 * 60 && i < 1000 * 60 * 60 * 24) {
                long hour = i / (1000 * 60 * 60);
                long minute = (i % (1000 * 60 * 60)) / (1000 * 60);
                time = String.valueOf(hour) + "小时" + String.valueOf(minute) + "分钟";
            } else if (i >= 1000 * 60 * 60 * 24) {
                long day = i / (1000 * 60 * 60 * 24);
                long hour = (i % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minute = ((i % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60))
                        / (1000 * 60);
                time = String.valueOf(day) + "天" + String.valueOf(hour) + "小时" + String.valueOf(minute) + "分钟";
            } else if (i < 1000 * 60 * 60) {
                // Under an hour only minutes are shown, so 2,700,000 ms prints as 45分钟.
                long minute = i / (1000 * 60);
                time = String.valueOf(minute) + "分钟";
            }
            return time;
        }
        return "";

    }
    /**
     * Appends ":00" and parses with "yyyy-MM-dd HH:mm:ss" in the default time zone, so the
     * expected input is "yyyy-MM-dd HH:mm". It returns epoch milliseconds as a string, or "" on a
     * parse failure; a null input becomes "null:00" and also returns "".
     */
    public String stringToDate(String dateStr) {
        dateStr=dateStr+":00";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return String.valueOf(date.getTime());
    }








    /**
     * Rejection can only go through this dialog, so that a single tap on 不同意 cannot send it.
     */
    private void showDisagreeDialog(){
        // When a dialog is already showing, show() is called on it again and no new dialog is
        // built.
        if(disagreeDialog != null && disagreeDialog.isShowing()){
            disagreeDialog.show();
            return;
        }
        // Otherwise a new dialog is built. The positive button sends the rejection, and the
        // negative button only closes the dialog.
        disagreeDialog = new AlertDialog.Builder(this)
                .setMessage("确定驳回这条加班申请？")
                .setNegativeButton("取消", null)
                .setPositiveButton("驳回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        approvedNO();
                    }
                })
                .create();
        disagreeDialog.show();
    }
    private void initData() {


    }
    /**
     * Kept as a field so that a dialog already showing is reused rather than stacked; it stays
     * null until the first time reject is tapped.
     */
    private AlertDialog disagreeDialog;
}
