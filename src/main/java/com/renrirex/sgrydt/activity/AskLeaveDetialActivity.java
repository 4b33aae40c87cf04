/*
 * Shows one leave application, or a leave-revocation application when the intent's "isRevoke"
 * extra is true, fetched by applyId, and lets the viewer act on it according to their place in the
 * approval chain. onCreate reads the extras, binds views and calls requestData, which posts
 * applyId and the user id and parses the first element of "data" into askLeaveDetialsBean. It then
 * shows the annual-leave figures, stores sign times through getSignTime and renders everything
 * else in setData. setData compares the user's employee code with the optUserLists entries to set
 * isapproved, isApprover and iscancel, and those flags pick the title, the approve/reject bar, the
 * cancel row and the revocation inputs. Taps go through onClick to approve, reject, cancel, pick
 * an approver or submit a revocation. A successful server action posts a MyApplyMsg refresh, sends
 * a home refresh broadcast and finishes, except backVacation, which reloads the details.
 */
package com.renrirex.sgrydt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AskLeavePhotoAdapter;
import com.renrirex.sgrydt.bean.ApprovedViewBean;
import com.renrirex.sgrydt.bean.AskLeaveDetialsBean;
import com.renrirex.sgrydt.bean.LeaderInfo;
import com.renrirex.sgrydt.bean.MkqPersonWorkYears;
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
import com.renrirex.sgrydt.view.NonScrollGridView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 请假详情页面
 */

public class AskLeaveDetialActivity extends IBaseToolbarActivity implements AskLeavePhotoAdapter.OnItemClickListener, View.OnClickListener {
    private NonScrollGridView gridview_photo;
    /**
     * Full image URLs, each DataSource.imgurl plus one comma-separated name from applyReasonUrl;
     * setData rebuilds it and the grid's item listener passes the same list to PhotoPreview.
     */
    private ArrayList<String> phontoDatas;
    private AskLeavePhotoAdapter adapter;
    private TextView tv_askleave_type, tv_approved_no, tv_approved_ok, tv_backnum, tv_totalday, tv_leaderuser, tv_rollback, revoke_reason_tv;
    private TextView tv_annual_leave, tv_laveday, tv_last_year, tv_yixiu, tv_totalTime, tv_reason, tv_startDate, tv_endDate, tv_apply_user;
    private EditText ed_content, revoke_reason;
    private DataSource dataSource;
    /**
     * Stays null until requestData parses a response; getLeaderData returns early while it is
     * null, and setData and the dialogs read it afterwards.
     */
    private AskLeaveDetialsBean askLeaveDetialsBean;
    /**
     * Set in setData from optUserLists, where entry 0 is the applicant. isapproved is true when
     * the user matches a later entry whose status is empty; isApprover is true when the user is
     * not entry 0; iscancel is true when the user is entry 0 and statusC is "0".
     */
    private boolean isapproved, isApprover, iscancel;
    private RelativeLayout rl_cancel, rl_photo, revoke_content_layout, revoke_leader_layout, rl_backnum, rl_rollback, revoke_reason_layout;
    private ApprovedListView approvedListView;
    private ApprovedView approved_view;
    private LinearLayout approved_bottom;
    /**
     * Comes from the intent and is sent as applyId, businessId or cancelVacationId, depending on
     * the endpoint.
     */
    private String applyId;
    /**
     * appHours divided by 8, written by setData and read by leaveDaysValid; for example 12 hours
     * gives 1.5.
     */
    private float leaveDays;//请假天数
    /**
     * Filled from the first record returned by getSignTime; they keep "" when that record is
     * missing.
     */
    private String signInTimeStr = "";// 签到时间 开始
    private String signOutTimeStr = "";// 签到时间 结束
    /**
     * alertDialog, leaderDialog and errorDialog are captured inside NiceDialog's convertView on
     * the first build and reused on later calls; disagreeDialog is rebuilt each time it is not
     * showing.
     */
    private Dialog alertDialog, leaderDialog, errorDialog, disagreeDialog;
    /**
     * Filled by getLeaderData; its index order matches the rows of the approver wheel, so the
     * wheel position maps straight back to a LeaderInfo.
     */
    private ArrayList<LeaderInfo> leaderDataList;
    /**
     * Set only by the approver wheel's confirm button; the rollback tap refuses to call doRevoke
     * while it is empty.
     */
    private String pickedLeaderId;
    private AlertDialog rollbackDialog;
    /**
     * Read from the intent extra, false when absent; it selects the detail endpoint, the titles
     * and the reject message.
     */
    private boolean isRevoke = false;
    /**
     * Date strings taken from the bean in setData, cut to 10 characters when longer;
     * leaveDaysValid and showAlertDialog read them.
     */
    private String starttime, endtime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ask_leave_detial;
    }

    /**
     * Order matters here: dataSource and phontoDatas must exist before requestData, because its
     * callback calls setData, which clears phontoDatas and uses dataSource again through
     * getSignTime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        isRevoke = getIntent().getBooleanExtra("isRevoke", false);
        applyId = intent.getStringExtra("applyId");
        initView();
        dataSource = new DataSource();
        phontoDatas = new ArrayList<>();
        initData();
        requestData();
    }

    /**
     * Receives every String posted on the default EventBus; only "askOk" is handled, by posting
     * the list-refresh message and closing this screen.
     */
    @Subscribe
    public void onEventMainThread(String string) {
        if ("askOk".equals(string)) {
            rendEventBus();
            finish();
        }
    }

    /**
     * Looks up every view by id, routes five of them to this activity's onClick, and opens a
     * read-only PhotoPreview at the tapped index for grid photos.
     */
    private void initView() {
        gridview_photo = (NonScrollGridView) findViewById(R.id.gridview_photo);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        rl_backnum = (RelativeLayout) findViewById(R.id.rl_backnum);
        tv_askleave_type = (TextView) findViewById(R.id.tv_askleave_type);
        tv_annual_leave = (TextView) findViewById(R.id.tv_annual_leave);
        tv_laveday = (TextView) findViewById(R.id.tv_laveday);
        tv_yixiu = (TextView) findViewById(R.id.tv_yixiu);
        tv_last_year = (TextView) findViewById(R.id.tv_last_year);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
        tv_totalday = (TextView) findViewById(R.id.tv_totalday);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_approved_ok = (TextView) findViewById(R.id.tv_approved_ok);
        tv_approved_no = (TextView) findViewById(R.id.tv_approved_no);
        ed_content = (EditText) findViewById(R.id.ed_content);
        revoke_reason =  (EditText) findViewById(R.id.revoke_reason);
        tv_apply_user =  (TextView) findViewById(R.id.tv_apply_user);
        revoke_reason_tv =  (TextView) findViewById(R.id.revoke_reason_tv);
        tv_rollback =  (TextView) findViewById(R.id.tv_rollback);
        tv_backnum = (TextView) findViewById(R.id.tv_backNum);
        tv_leaderuser = (TextView) findViewById(R.id.tv_leaderuser);
        rl_rollback = (RelativeLayout) findViewById(R.id.rl_rollback);
        revoke_content_layout = (RelativeLayout) findViewById(R.id.revoke_content_layout);
        revoke_leader_layout = (RelativeLayout) findViewById(R.id.revoke_leader_layout);
        revoke_reason_layout = (RelativeLayout) findViewById(R.id.revoke_reason_layout);

        // These five views are told apart in onClick by their view id.
        tv_approved_ok.setOnClickListener(this);
        tv_approved_no.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        tv_rollback.setOnClickListener(this);
        tv_leaderuser.setOnClickListener(this);

        // The preview uses phontoDatas, so it shows whatever setData last loaded, with the delete
        // button hidden.
        gridview_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PhotoPreview.builder()
                        .setPhotos(phontoDatas)
                        .setCurrentItem(i)
                        .setShowDeleteButton(false)
                        .start(AskLeaveDetialActivity.this);
            }
        });
        approved_bottom = (LinearLayout) findViewById(R.id.approved_bottom);
        approved_view = (ApprovedView) findViewById(R.id.approved_view);
        approvedListView = (ApprovedListView) findViewById(R.id.lv_approved);
        initTitleBar();
    }


    /**
     * Starts with an empty title, which setData replaces once the details arrive; the left button
     * simply finishes the activity.
     */
    public void initTitleBar() {
        setTitle("");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads the application. Both endpoints receive the same payload of applyId and the current
     * user id.
     */
    public void requestData() {
        JSONObject jsonObject = new JSONObject();
        String userName = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        try {
            jsonObject.put("applyId", applyId);
            jsonObject.put("userId", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.askLeaveDetilsUrl);
        Log.d("测试 参数", jsonObject.toString());
        String url = dataSource.askLeaveDetilsUrl;
        // Revocation mode swaps only the URL; the response is parsed the same way.
        if (isRevoke) {
            url = dataSource.cancelVacationUrl;
        }
        // The loading dialog is closed in both the success and the failure callbacks.
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(url, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", wbsJsonObject.toString());
                try {
                    // Only element 0 of "data" is used; an empty array throws here and ends in the
                    // "数据结构错误" toast.
                    JSONArray array = wbsJsonObject.getJSONArray("data");
                    String dataString = array.get(0).toString();
                    askLeaveDetialsBean = (AskLeaveDetialsBean) JsonUtils.String2Object(dataString,
                            AskLeaveDetialsBean.class);
                    MkqPersonWorkYears mkqPersonWorkYears = askLeaveDetialsBean.getMkqPersonWorkYears();
                    // Each of these leave counters that is an empty string is shown as "0".
                    // remainingLastDay is also replaced when it is null or the literal text
                    // "null"; for example, a useDaysOff of "" displays as "已休：0".
                    String yearDay = mkqPersonWorkYears.getDaysOff();
                    String remainingDay = mkqPersonWorkYears.getRemainingDay();
                    String combinedDay = mkqPersonWorkYears.getCombinedDay();
                    String useDaysOff = mkqPersonWorkYears.getUseDaysOff();
                    String remainingLastDay = mkqPersonWorkYears.getRemainingLastDay();
                    if (TextUtils.isEmpty(remainingLastDay) || "null".equals(remainingLastDay)) {
                        remainingLastDay = "0";
                    }
                    if (combinedDay.equals("")) {
                        combinedDay = "0";
                    }
                    if (yearDay.equals("")) {
                        yearDay = "0";
                    }
                    if (remainingDay.equals("")) {
                        remainingDay = "0";
                    }
                    if (useDaysOff.equals("")) {
                        useDaysOff = "0";
                    }
                    tv_annual_leave.setText("年假：" + yearDay + "天");
                    tv_laveday.setText("今年年假剩余：" + remainingDay + "天");
                    tv_last_year.setText("去年年假剩余：" + remainingLastDay + "天");
                    tv_yixiu.setText("已休：" + useDaysOff);
                    tv_totalday.setText(combinedDay + "天");
                } catch (Exception e) {
                    // Parsing failures close the loader again and show a fixed error toast instead
                    // of the server data.
                    LoadingDialog.dismiss();
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
                // This runs even after a later parse error, as long as askLeaveDetialsBean was
                // filled. setData relies on askLeaveDetialsBean already being filled.
                if (askLeaveDetialsBean != null) {
                    // Passing false makes getSignTime only store the sign-in and sign-out strings,
                    // with no approval check.
                    getSignTime(false);
                    setData();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Posts the applicant's personId. On success the first record's beginTime and endTime are
     * stored, and when shouldApprove is true, leaveDaysValid decides the next step: 1 approves at
     * once, 3 asks for confirmation because the span exceeds the leave length, and 2 shows the
     * mismatch dialog. 4 does nothing more, since leaveDaysValid has already shown a toast.
     */
    public void getSignTime(final boolean shouldApprove) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personId", askLeaveDetialsBean.getPersonId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataSource.getStringData(dataSource.getSignTime, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                try {
                    JSONArray array = wbsJsonObject.getJSONArray("data");
                    // An empty array leaves the previously stored sign times unchanged.
                    if (array.length() > 0) {
                        JSONObject object = (JSONObject) array.get(0);
                        signInTimeStr = object.getString("beginTime");
                        signOutTimeStr = object.getString("endTime");
                    }
                    if (shouldApprove) {
                        int valid = leaveDaysValid();
                        if (valid == 1) {
                            approvedOk();
                        } else if (valid == 3) {
                            showAlertDialog();
                        } else if (valid == 2) {
                            showLeaveErrDialog();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Approves the application as business type "1" with the memo typed in ed_content.
     */
    public void approvedOk() {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        // replace removes every space, not only the outer ones, so "  " becomes "" and is then
        // sent as "无意见".
        String memoText = ed_content.getText().toString().replace(" ", "");
        if (memoText == null || memoText.length() == 0) {
            memoText = "无意见";
        }
        try {
            jsonObject.put("businessId", applyId);
            jsonObject.put("businessType", "1");
            jsonObject.put("userId", userId);
            jsonObject.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.approvedOK);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.approvedOK, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", wbsJsonObject.toString());
                try {
                    // Status 1 means success: other screens are told to refresh and this one
                    // closes, and the server's message is still shown as a toast. Any other status
                    // shows the message and keeps the screen open for another try.
                    if (wbsJsonObject.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(AskLeaveDetialActivity.this);
                        finish();
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();

                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Posts a MyApplyMsg with backRefresh set, which is the signal that application lists should
     * reload.
     */
    public void rendEventBus() {
        MyApplyMsg myApplyMsg = new MyApplyMsg();
        myApplyMsg.setBackRefresh(true);
        EventBus.getDefault().post(myApplyMsg);
    }

    /**
     * Rejects the application with the same payload shape as approvedOk, sent to approvedNo. The
     * memo may have been prefilled by showLeaveErrDialog.
     */
    public void approvedNO() {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        String memoText = ed_content.getText().toString().replace(" ", "");
        if (memoText == null || memoText.length() == 0) {
            memoText = "无意见";
        }
        try {
            jsonObject.put("businessId", applyId);
            jsonObject.put("businessType", "1");
            jsonObject.put("userId", userId);
            jsonObject.put("memoText", memoText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.approvedNo);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.approvedNo, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", wbsJsonObject.toString());
                try {
                    if (wbsJsonObject.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(AskLeaveDetialActivity.this);
                        finish();
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Withdraws the user's own application. It is reached only through rl_cancel, which setData
     * shows when iscancel is true.
     */
    public void cancelApply() {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        try {
            jsonObject.put("applyId", applyId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.askLeaveCancelUrl);
        Log.d("测试 参数", jsonObject.toString());
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.askLeaveCancelUrl, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", wbsJsonObject.toString());
                try {
                    if (wbsJsonObject.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(AskLeaveDetialActivity.this);
                        finish();
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Loads the approvers who may be chosen for a revocation, filtered by business type "1" and
     * the application's applyType.
     */
    public void getLeaderData() {
        if (askLeaveDetialsBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String userName = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        try {
            jsonObject.put("userId", userName);
            jsonObject.put("busTypeId", "1");
            jsonObject.put("checkTypeId", askLeaveDetialsBean.getApplyType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.getDisUsers, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", wbsJsonObject.toString());
                JSONArray array;
                JSONObject object;
                try {
                    array = wbsJsonObject.getJSONArray("data");
                    // A new list is built per response, so a repeated fetch replaces rather than
                    // appends. An empty result shows "没有可选择审批人" and stays empty, so the next tap
                    // on tv_leaderuser fetches again.
                    leaderDataList = new ArrayList<LeaderInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        object = (JSONObject) array.get(i);
                        LeaderInfo leaderInfo = new LeaderInfo();
                        leaderInfo.setCheckUser1Id(object.getString("checkUser1Id"));
                        leaderInfo.setCheckUser1Name(object.getString("checkUser1Name"));
                        leaderDataList.add(leaderInfo);
                    }
                    if (leaderDataList.size() > 0) {
                        showLeaderDialog();
                    } else {
                        showLongToast("没有可选择审批人");
                    }
                } catch (Exception e) {
                    showShortToast("数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                showLongToast(error);
            }

        });
    }

    /**
     * Renders askLeaveDetialsBean into the views and derives the role flags. Callers must have
     * filled the bean first.
     */
    public void setData() {
        if (askLeaveDetialsBean.getApplyReasonUrl() != null
                && askLeaveDetialsBean.getApplyReasonUrl().length() > 0) {
            // For example, "a.jpg,b.jpg" yields two URLs, imgurl+"a.jpg" and imgurl+"b.jpg". An
            // empty or null value hides the whole photo row instead.
            String[] photos = askLeaveDetialsBean.getApplyReasonUrl().split(",");
            if (photos != null) {
                int i;
                phontoDatas.clear();
                for (i = 0; i < photos.length; i++) {
                    phontoDatas.add(DataSource.imgurl + photos[i]);
                }
                adapter = new AskLeavePhotoAdapter(AskLeaveDetialActivity.this, phontoDatas, false);
                adapter.setListener(this);
                gridview_photo.setAdapter(adapter);
            }
        } else {
            rl_photo.setVisibility(View.GONE);
        }

        // backNum is in hours and is shown in 8-hour days; for example "12" shows as "1.5天". The
        // row stays hidden when the trimmed value is empty.
        if (!TextUtils.isEmpty(askLeaveDetialsBean.getBackNum().trim())) {
            rl_backnum.setVisibility(View.VISIBLE);
            double backNum = Double.valueOf(askLeaveDetialsBean.getBackNum()) / 8d;
            tv_backnum.setText(backNum + "天");
        }

        if (askLeaveDetialsBean != null) {
            String[] typearray = getResources().getStringArray(R.array.askleavearray);
            List<String> typelist = Arrays.asList(typearray);

            // applyType is 1-based into R.array.askleavearray; "3" picks index 2. A value that is
            // not an integer falls back to 1, the first entry.
            int positon = 1;
            try {
                positon = Integer.parseInt(askLeaveDetialsBean.getApplyType());
            } catch (Exception e) {

            }
            tv_askleave_type.setText(typelist.get(positon - 1));

            // Strings longer than 10 characters are cut to their first 10 and written back into
            // the bean, so the edit screen opened from the "修改" button receives the shortened
            // value too.
            if (askLeaveDetialsBean.getBeginTime() != null && askLeaveDetialsBean.getBeginTime().length() > 10) {
                starttime = askLeaveDetialsBean.getBeginTime().substring(0, 10);
                tv_startDate.setText(starttime);
                askLeaveDetialsBean.setBeginTime(starttime);
            } else {
                starttime = askLeaveDetialsBean.getBeginTime();
                tv_startDate.setText(starttime);
            }
            if (askLeaveDetialsBean.getEndTime() != null && askLeaveDetialsBean.getEndTime().length() > 10) {
                endtime = askLeaveDetialsBean.getEndTime().substring(0, 10);
                tv_endDate.setText(endtime);
                askLeaveDetialsBean.setEndTime(endtime);
            } else {
                endtime = askLeaveDetialsBean.getEndTime();
                tv_endDate.setText(endtime);
            }

            if (isRevoke) {
                revoke_reason_tv.setText(askLeaveDetialsBean.getMemoText());
                revoke_reason_layout.setVisibility(View.VISIBLE);
            } else {
                revoke_reason_layout.setVisibility(View.GONE);
            }

            // appHours is also hours; for example "20" gives 2.5, which becomes both the shown
            // total and leaveDays.
            double totalPrice = Double.valueOf(askLeaveDetialsBean.getAppHours()) / 8d;
            leaveDays = (float) totalPrice;
            tv_totalTime.setText(totalPrice + "天");
            tv_reason.setText(askLeaveDetialsBean.getReasonText());
            List<OptUserListBean> userDatas = askLeaveDetialsBean.getOptUserLists();
            ArrayList<ApprovedViewBean> approvedViewBeanList = new ArrayList<ApprovedViewBean>();
            UserInfo userInfo = UserInfo.getInstance();
            // Entry 0 of optUserLists is treated as the applicant, so a user who is not entry 0 is
            // shown the applicant's id and department below.
            if (userDatas != null && userDatas.size() > 0) {
                if (userInfo.getEmpCode().equals(userDatas.get(0).getUserId())) {
                    isApprover = false;
                } else {
                    isApprover = true;
                }
            }
            // For entry 0, only a match with the current user changes the flags. For later
            // entries, a match sets isapproved from that entry's status, and if the user appears
            // twice, the last match wins.
            for (int i = 0; userDatas != null && i < userDatas.size(); i++) {
                if (i == 0) {
                    if (userInfo.getEmpCode().equals(userDatas.get(0).getUserId())) {
                        isapproved = false;
                        iscancel = askLeaveDetialsBean.getStatusC().equals("0");
                    }
                } else if (userInfo.getEmpCode().equals(userDatas.get(i).getUserId())) {
                    isapproved = userDatas.get(i).getStatus() == null || userDatas.get(i).getStatus().length() <= 0;
                }
                ApprovedViewBean approvedViewBean = new ApprovedViewBean();
                approvedViewBean.setName(userDatas.get(i).getUserName());
                // A missing or empty status is shown as 5 in the approval views; any other value
                // must parse as an integer.
                if (userDatas.get(i).getStatus() != null && userDatas.get(i).getStatus().length() > 0) {
                    approvedViewBean.setStatus(Integer.parseInt(userDatas.get(i).getStatus()));
                } else {
                    approvedViewBean.setStatus(5);
                }
                approvedViewBean.setUserCode(userDatas.get(i).getUserId());
                approvedViewBean.setListTime(userDatas.get(i).getDisTime());
                approvedViewBean.setTime(userDatas.get(i).getDisTime());
                approvedViewBean.setUrl(DataSource.imgurl + userDatas.get(i).getUserImg());
                approvedViewBean.setRemark(userDatas.get(i).getRemark());
                approvedViewBean.setShowTime(true);
                approvedViewBeanList.add(approvedViewBean);
            }
            approved_view.setData(approvedViewBeanList);
            approvedListView.setData(approvedViewBeanList);
            // Viewers who cannot act now, including the applicant, get a detail title and no
            // approve/reject bar.
            if (!isapproved) {
                if (isRevoke) {
                    setTitle("销假详情");
                } else {
                    setTitle("请假详情");
                    // Only the applicant gets extra actions: statusC "3" adds a "修改" button that
                    // opens AskLeaveActivity with the bean under "data" inside the "datas" bundle,
                    // and statusC "1" reveals the revocation reason, approver picker and submit
                    // row.
                    if (userDatas != null && userDatas.size() > 0
                            && userInfo.getEmpCode().equals(userDatas.get(0).getUserId())) {
                        String status = askLeaveDetialsBean.getStatusC();
                        if ("3".equals(status)) {
                            showTitleRightButton();
                            hideTitleRightImg();
                            setTitleRightButtonText("修改");
                            setTitleRightButtonOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent toAskLeave = new Intent(AskLeaveDetialActivity.this, AskLeaveActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", askLeaveDetialsBean);
                                    toAskLeave.putExtra("datas", bundle);
                                    startActivity(toAskLeave);
                                }
                            });
                        } else if ("1".equals(askLeaveDetialsBean.getStatusC())) {
                            revoke_content_layout.setVisibility(View.VISIBLE);
                            revoke_leader_layout.setVisibility(View.VISIBLE);
                            rl_rollback.setVisibility(View.VISIBLE);
                        }
                    }
                }
                approved_bottom.setVisibility(View.GONE);
                if (iscancel) {
                    rl_cancel.setVisibility(View.VISIBLE);
                } else {
                    rl_cancel.setVisibility(View.GONE);
                }
            } else {
                if (isRevoke) {
                    setTitle("销假审批");
                } else {
                    setTitle("请假审批");
                }
                approved_bottom.setVisibility(View.VISIBLE);
            }

            if (isApprover) {
                tv_apply_user.setVisibility(View.VISIBLE);
                tv_apply_user.setText("注：申请人工号：" + askLeaveDetialsBean.getPersonId() + "  部门：" + askLeaveDetialsBean.getOrgName());
            } else {
                tv_apply_user.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks that the requested leave length fits the chosen start and end times. It returns 4 for
     * less than half a day, 2 when the computed leave time exceeds the span by more than a minute,
     * 3 when the span exceeds it by more than an hour, and 1 otherwise.
     */
    private int leaveDaysValid() {
        if (leaveDays < 0.5) {
            showShortToast("请选择请假天数");
            return 4;
        }
        String startTime;
        String endTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The sign times used here come from SharedPrefUtil, in yyyy-MM-dd HH:mm:ss form; if
        // either is missing, the working day keeps its 8-hour default.
        String signIn = SharedPrefUtil.getSignInTime(this);
        String signOut = SharedPrefUtil.getSignOutTime(this);
        if (TextUtils.isEmpty(signIn) || TextUtils.isEmpty(signOut)) {
            startTime = "";
            endTime = "";
        } else {
            startTime = signIn;
            endTime = signOut;
        }
        long signDuration = 8 * 60 * 60 * 1000;
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            try {
                Date data1 = format.parse(startTime);
                Date data2 = format.parse(endTime);
                signDuration = Math.abs(data2.getTime() - data1.getTime());
                // A sign-in span over 23 hours falls back to 8 hours, and a parse failure also
                // leaves 8 hours.
                if (signDuration > 23 * 60 * 60 * 1000) {
                    signDuration = 8 * 60 * 60 * 1000;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        long hourUnit = 60 * 60 * 1000;
        // Example: leaveDays 2.5 with a 9-hour working day gives leaveDay 2 and halfDay 0.5, so
        // totalLeaveTime is 9h + 24h + 4h = 37h.
        int leaveDay = (int) leaveDays;
        float halfDay = leaveDays - leaveDay;
        long totalLeaveTime = 0;
        if (leaveDay > 0) {
            totalLeaveTime = signDuration + (leaveDay - 1) * 24 * hourUnit;
        }
        if (halfDay > 0) {
            totalLeaveTime += hourUnit * 4;
        }
        long startEndDiff = 0;
        try {
            // starttime and endtime are parsed as yyyy-MM-dd HH:mm; a parse failure leaves
            // startEndDiff at 0.
            SimpleDateFormat startStart = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date start = startStart.parse(starttime);
            Date end = startStart.parse(endtime);
            startEndDiff = end.getTime() - start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // totalLeaveTime 和 请假截止时间比较
        long diff = totalLeaveTime - startEndDiff;
        if (diff > 60 * 1000) {
            return 2;
        }

        // Example: totalLeaveTime 37h against a 40h span gives diff2 = 3h, which is over one hour,
        // so the result is 3. A span of 37h to 38h passes as 1.
        long diff2 = startEndDiff - totalLeaveTime;
        if (diff2 > hourUnit) {
            return 3;
        }

        return 1;
    }

    private void initData() {
        isApprover = false;
    }

    /**
     * Adapter item clicks are ignored; photo previews are opened by the grid's own item listener
     * in initView.
     */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * Dispatches the five listened views by id. Approval is sent at once, while rejection first
     * asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_approved_ok:
                approvedOk();
                break;
            case R.id.tv_approved_no:
                showDisagreeDialog();
                break;
            case R.id.rl_cancel:
                cancelApply();
                break;
            case R.id.tv_leaderuser:
                // The approver list is fetched until it has entries. Later taps reuse the cached list.
                if (leaderDataList == null || leaderDataList.isEmpty()) {
                    getLeaderData();
                } else {
                    showLeaderDialog();
                }
                break;
            // Submitting a revocation needs both a non-empty reason and an approver chosen in the
            // wheel; otherwise a toast names what is missing.
            case R.id.tv_rollback:
                String content = revoke_reason.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showLongToast("请输入销假原因");
                    return;
                } else if (TextUtils.isEmpty(pickedLeaderId)) {
                    showLongToast("请选择审批人");
                    return;
                }
                doRevoke(content);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the days actually taken out of totalLeaveDay. The guard skips building a second
     * dialog while one is showing.
     */
    private void showRollbackDialog(double totalLeaveDay) {
        if (rollbackDialog != null && rollbackDialog.isShowing()) {
            return;
        }
        View rollbackView = LayoutInflater.from(this).inflate(R.layout.dialog_rollback, null);
        TextView totalDayTv = rollbackView.findViewById(R.id.leave_tv);
        final EditText rollbackEt = rollbackView.findViewById(R.id.rollback_et);
        totalDayTv.setText("请假天数：" + totalLeaveDay + "天");
        rollbackDialog = new AlertDialog.Builder(this)
                .setView(rollbackView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double val;
                        try {
                            String content = rollbackEt.getText().toString();
                            if (TextUtils.isEmpty(content)) {
                                showLongToast("请输入实际请假天数");
                                return;
                            }
                            // The input is turned into hours by getHour, for example 1.5 becomes
                            // 12, and -1 means it was not a multiple of 0.5.
                            val = Double.parseDouble(content);
                            val = getHour(val);
                            if (val == -1) {
                                return;
                            }
                            BigDecimal temp = new BigDecimal(Double.valueOf(askLeaveDetialsBean.getAppHours()));
                            // compareTo returning anything but -1 means val is greater than or
                            // equal to appHours, so with appHours "16", an input of 2 (16h) is
                            // refused and 1.5 (12h) is sent.
                            if (new BigDecimal(val).compareTo(temp) != -1) {
                                showLongToast("实际请假天数必须小于请假天数");
                                return;
                            }
                        } catch (Exception e) {
                            showLongToast("输入正确数字");
                            return;
                        }
                        dialog.dismiss();
                        backVacation(val);
                    }
                })
                .setNegativeButton("取消", null)
                .show();

        rollbackDialog.show();
    }

    /**
     * Submits a revocation for this application, sending the chosen approver as auditUser and the
     * typed reason.
     */
    private void doRevoke(String content) {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        try {
            jsonObject.put("cancelVacationId", applyId);
            jsonObject.put("auditUser", pickedLeaderId);
            jsonObject.put("reasonText", content);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.cancelVacation, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                try {
                    // Success closes the screen with a fixed toast; other statuses show the
                    // server's message.
                    if (wbsJsonObject.getInt("status") == 1) {
                        rendEventBus();
                        HomeFragment.sendHomeRefreshBroadcast(AskLeaveDetialActivity.this);
                        finish();
                        showLongToast("销假申请成功");
                    } else {
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the actual leave hours back. Unlike the other actions, success reloads the details
     * through requestData instead of finishing.
     */
    @Deprecated
    public void backVacation(double appHours) {
        JSONObject jsonObject = new JSONObject();
        String userId = SharedPrefUtil.getUserId(AskLeaveDetialActivity.this);
        try {
            jsonObject.put("applyId", applyId);
            jsonObject.put("appHours", appHours);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(AskLeaveDetialActivity.this);
        dataSource.getStringData(dataSource.backVacation, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject wbsJsonObject) {
                LoadingDialog.dismiss();
                try {
                    if (wbsJsonObject.getInt("status") == 1) {
                        showLongToast("销假成功");
                        requestData();
                    } else {
                        Toast.makeText(AskLeaveDetialActivity.this, wbsJsonObject.getString("message"), Toast.LENGTH_LONG)
                                .show();

                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveDetialActivity.this, "数据结构错误", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveDetialActivity.this, error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Accepts only multiples of 0.5 days and returns hours at 8 per day: 1.5 gives 15 % 5 == 0 and
     * returns 12, while 1.2 gives 12 % 5 == 2, shows a toast and returns -1.
     */
    public double getHour(double day) {
        if ((day * 10) % 5 == 0) {
            return day * 8;
        } else {
            showLongToast("请假至少半天，输入数字必须为0.5倍数");
        }
        return -1;
    }

    /**
     * Unregisters from EventBus to match the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Confirms approval when the leave's span is longer than its length. The texts are written
     * only when the dialog is first built, and later calls reshow the same captured Dialog.
     */
    private void showAlertDialog() {
        if (alertDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_leave_alert)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder vh, final BaseNiceDialog dialog) {
                            alertDialog = dialog.getDialog();
                            TextView startTv = vh.getView(R.id.start_time);
                            TextView endTv = vh.getView(R.id.end_time);
                            TextView leaveTv = vh.getView(R.id.leave_time);
                            TextView leaveContent = vh.getView(R.id.alert_content);
                            TextView confirmTv = vh.getView(R.id.tv_confirm);
                            TextView cancelTv = vh.getView(R.id.tv_cancel);

                            startTv.setText("开始时间：" + starttime);
                            endTv.setText("结束时间：" + endtime);
                            leaveTv.setText("请假时长：" + tv_totalTime.getText().toString());
                            leaveContent.setText("请假的起止时间大于请假时长，确定同意？");
                            confirmTv.setText("同意");

                            cancelTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            confirmTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming approves directly through approvedOk, without
                                    // running the length check again.
                                    alertDialog.dismiss();
                                    approvedOk();
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog.show();
        }
    }

    /**
     * Tells the approver that the times and the length disagree, showing only one button.
     */
    private void showLeaveErrDialog() {
        if (errorDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_open_gps)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder vh, final BaseNiceDialog dialog) {
                            errorDialog = dialog.getDialog();
                            TextView text2 = vh.getView(R.id.text2);
                            TextView confirmTv = vh.getView(R.id.tv_confirm);
                            TextView cancelTv = vh.getView(R.id.tv_cancel);

                            confirmTv.setText("确定");
                            text2.setText("申请人所选的开始时间和结束时间与请假时长不符，请驳回让申请人重新提交");
                            cancelTv.setVisibility(View.GONE);

                            confirmTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Prefills the memo, so a following rejection through
                                    // approvedNO sends this text as memoText.
                                    errorDialog.dismiss();
                                    ed_content.setText("请选择正确的开始时间和结束时间");
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        } else {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog.show();
        }
    }

    /**
     * Shows a wheel of approver names. Each label is the name followed directly by the id, so two
     * people with the same name still differ.
     */
    public void showLeaderDialog() {
        final ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < leaderDataList.size(); i++) {
            data.add(leaderDataList.get(i).getCheckUser1Name() + leaderDataList.get(i).getCheckUser1Id());
        }

        // The wheel's items come from data only on the first build; later calls reshow the same
        // dialog with its original items, while confirm reads leaderDataList by index.
        if (leaderDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder vh, final BaseNiceDialog dialog) {
                            leaderDialog = dialog.getDialog();
                            TextView confirmTv = vh.getView(R.id.tv_color_confirm);
                            final WheelView options = vh.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(data, 8));

                            options.setCurrentItem(0);

                            confirmTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The wheel index selects the LeaderInfo: its name goes to
                                    // tv_leaderuser and its id to pickedLeaderId, which the
                                    // rollback tap checks.
                                    tv_leaderuser.setText(leaderDataList.get(options.getCurrentItem())
                                            .getCheckUser1Name());
                                    pickedLeaderId = leaderDataList.get(options.getCurrentItem())
                                            .getCheckUser1Id();
                                    leaderDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            leaderDialog.show();
        }
    }

    /**
     * A new dialog is built on every call unless one is showing, so the message always matches
     * the current isRevoke value.
     */
    private void showDisagreeDialog() {
        // While the dialog is already on screen, it is shown again as it is and no new one is
        // built.
        if (disagreeDialog != null && disagreeDialog.isShowing()) {
            disagreeDialog.show();
            return;
        }
        String message = "确定驳回这条请假申请？";
        if (isRevoke) {
            message = "确定驳回这条销假申请？";
        }
        disagreeDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("驳回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the rejection with the current ed_content text as the
                        // memo.
                        approvedNO();
                    }
                })
                .create();
        disagreeDialog.show();
    }

}
