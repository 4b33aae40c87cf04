/*
 * Shows one visitor appointment request and lets the host agree to it or refuse it. On creation
 * the request id comes from the launching intent. requestData then fetches the details and fills
 * the header fields and the optional person and car lists. The two buttons route through onClick
 * into submit, which posts the decision. A successful decision posts a refresh message on the
 * default EventBus and closes the screen, while failures are reported by toast and the screen
 * stays open.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AccessConfirmationAdapter;
import com.renrirex.sgrydt.adapter.AccessConfirmationCarAdapter;
import com.renrirex.sgrydt.bean.MyVisitorsMsg;
import com.renrirex.sgrydt.bean.VisitorsDetailsInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.NoScrollListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客预约确认
 */

public class AccessConfirmationActivity extends IBaseToolbarActivity implements View.OnClickListener {
    private NoScrollListView lv_person, lv_car;
    private BaseAdapter adapter;
    private VisitorsDetailsInfo visitorsDetailsInfo;
    private List<VisitorsDetailsInfo.VisitorListBean> followData;
    private DataSource dataSource;
    private BaseAdapter carAdapter;
    /**
     * Visit application id taken from the intent extra docId and sent as visitApplyId in both the
     * fetch and the decision request; it is null when the extra is absent.
     */
    private String docId;

    private TextView tv_name_main, tv_phone_main, tv_userId, tv_company, tv_startDate, tv_endDate, tv_reason;
    private TextView tv_agree, tv_refuse;
    private EditText ed_remind;
    private List<VisitorsDetailsInfo.VisitCarListBean> carData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData so that requestData already has the id to send.
        docId = getIntent().getStringExtra("docId");
        dataSource = new DataSource();
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_access_confirmation;
    }

    private void initView() {
        lv_person = (NoScrollListView) findViewById(R.id.lv_person);
        lv_car = (NoScrollListView) findViewById(R.id.lv_car);

        tv_name_main = (TextView) findViewById(R.id.tv_name_main);
        tv_phone_main = (TextView) findViewById(R.id.tv_phone_main);
        tv_userId = (TextView) findViewById(R.id.tv_userId);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_reason = (TextView) findViewById(R.id.tv_reason);

        ed_remind = (EditText) findViewById(R.id.ed_remind);

        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);

        tv_agree.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
        initTitleBar();
    }

    public void initData() {
        requestData();
    }

    public void initTitleBar() {
        setTitle("访客预约确认");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 给视图设置数据
     */
    public void setData() {
        tv_name_main.setText(visitorsDetailsInfo.getVisitorName());
        tv_phone_main.setText(visitorsDetailsInfo.getVisitorContactNum());
        tv_userId.setText(visitorsDetailsInfo.getVisitorIdNum());
        tv_company.setText(visitorsDetailsInfo.getVisitorContactUnit());
        tv_startDate.setText(visitorsDetailsInfo.getVisitStartDate());
        tv_endDate.setText(visitorsDetailsInfo.getVisitEndDate());
        tv_reason.setText(visitorsDetailsInfo.getVisitReason());
        ed_remind.setText(visitorsDetailsInfo.getRemindText());
    }

    /**
     * 访客预约确认数据
     */

    public void requestData() {
        JSONObject jsonObject = new JSONObject();
        String userIdStr = SharedPrefUtil.getUserId(this);
        try {
            jsonObject.put("userId", userIdStr);
            jsonObject.put("visitApplyId", docId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*设置加载状态控件*/
        LoadingDialog.show(this);
        // The loading dialog is shown just before this call, and both callbacks dismiss it first,
        // so neither outcome leaves it on screen.
        dataSource.getStringData(dataSource.visitorsApproved, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Only the first element of the data array is used. An empty array, or a
                    // payload that fails to map, throws and lands in the catch below, which shows
                    // the data-structure error toast.
                    visitorsDetailsInfo = (VisitorsDetailsInfo) JsonUtils.String2Object(jsonArray.get(0).toString(), VisitorsDetailsInfo.class);
                    // Each list adapter is created only for a non-empty list, so with no
                    // companions or cars the list view keeps no adapter and shows nothing.
                    if (visitorsDetailsInfo.getVisitorList() != null && visitorsDetailsInfo.getVisitorList().size() > 0) {
                        followData = visitorsDetailsInfo.getVisitorList();
                        adapter = new AccessConfirmationAdapter(AccessConfirmationActivity.this, followData);
                        lv_person.setAdapter(adapter);
                    }
                    if (visitorsDetailsInfo.getVisitCarList() != null && visitorsDetailsInfo.getVisitCarList().size() > 0) {
                        carData = visitorsDetailsInfo.getVisitCarList();
                        carAdapter = new AccessConfirmationCarAdapter(AccessConfirmationActivity.this, carData);
                        lv_car.setAdapter(carAdapter);
                    }
                    // Header fields are filled last, after both lists, and only when parsing got
                    // this far without throwing.
                    setData();
                } catch (Exception e) {
                    //                    设置提示信息
                    Toast.makeText(AccessConfirmationActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                // On a failed call the header fields stay empty and only the returned message is
                // shown.
                LoadingDialog.dismiss();
                //设置提示信息
                Toast.makeText(AccessConfirmationActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 提交数据
     */
    public void submit(boolean state) {
        // state is false for the agree button and true for the refuse button, as wired in onClick
        // below.
        JSONObject jsonObject = new JSONObject();
        String userIdStr = SharedPrefUtil.getUserId(this);
        try {
            jsonObject.put("userId", userIdStr);
            jsonObject.put("visitApplyId", docId);
            // Only the agree path (state false) attaches the remark typed in ed_remind as
            // remindText.
            if (!state) {
                jsonObject.put("remindText", ed_remind.getText());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试", jsonObject.toString());
        // Worked case: tapping tv_agree gives state false, so the request goes to visitorsCheckOk
        // with remindText; tapping tv_refuse gives true, so it goes to visitorsCheckClose without
        // remindText.
        String url = state ? dataSource.visitorsCheckClose : dataSource.visitorsCheckOk;
        LoadingDialog.show(this);
        dataSource.getApplySubmitCallback(url, jsonObject, new DataSource.DefaultCallback() {
            @Override
            public void onWbsCallSuccess(String message, int success) {
                LoadingDialog.dismiss();
                // The result counts as success only when success equals 1. Any other value shows
                // the returned reason and keeps the screen open for another try.
                if (success != 1) {
                    showLongToast("确认失败! 原因" + message);
                } else {
                    showLongToast("确认成功!");
                    //发送EventBus让访客预约界面刷新数据
                    MyVisitorsMsg msg = new MyVisitorsMsg();
                    msg.setBackRefresh(true);
                    EventBus.getDefault().post(msg);
                    // The screen closes only after the refresh message has been posted.
                    finish();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                //设置提示信息
                Toast.makeText(AccessConfirmationActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the two buttons fall through with no action.
        switch (v.getId()) {
            case R.id.tv_agree:
                submit(false);
                break;
            case R.id.tv_refuse:
                submit(true);
                break;
        }
    }
}
