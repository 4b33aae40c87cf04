/*
 * Lets the user file an application for a missed sign-in or sign-out, with a time, a type, an
 * approver and a reason. initData reads an optional pre-filled time, type and reason from the
 * intent and defaults the time to the current minute. It then loads the approvers, and only once
 * they have parsed does it load the reason presets. Bottom wheel dialogs fill each field, and each
 * is built once and later re-shown. doSign checks the fields, posts the application, sends the
 * home refresh broadcast and closes the screen. The fields signDateStr, auditUser, reason and
 * isshow_reasonDialog carry the form state between these steps.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.LeaderInfo;
import com.renrirex.sgrydt.bean.PunchCardReasonInfo;
import com.renrirex.sgrydt.bean.SignStatusInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.SignDataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardApplyActivity extends BaseToolbarActivity implements View.OnClickListener {
    private MyDatePicker datePicker;
    /**
     * The four dialogs are null until first opened; convertView stores each one so later opens
     * re-show it instead of building a new one.
     */
    private Dialog datePickerDialog;
    private Dialog leaderDialog;
    private Dialog reasonDialog;
    private Dialog signTypeDialog;
    private TextView punch_card_apply_in_time;
    private TextView punch_card_apply_in_style;
    private TextView tv_approver;
    private EditText ed_reason;
    private TextView tv_reason;
    private Button commitBtn;
    /**
     * Pattern used to default signDateStr and to parse it for the picker; the picker's day is cut
     * at the first space, so a stored time must keep this "date space time" shape.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Value sent as signedTimeStr; it comes from the "signedTime" extra, defaults to now, and
     * changes only through a confirmed picker time.
     */
    private String signDateStr = "";
    /**
     * Id of the chosen approver; it stays empty until a pick in the leader dialog, and while empty
     * doSign refuses to submit.
     */
    private String auditUser = "";
    /**
     * Set when the user taps the reason field, so that a reason load finishing afterwards opens
     * the dialog; showReasonDialog and a parse error clear it.
     */
    private boolean isshow_reasonDialog = false;
    /**
     * Text sent as memoText. It comes from the "memoText" extra or from a chosen preset, or, when
     * "其它事由" is shown, from the edit box at submit time.
     */
    private String reason = "";

    /**
     * Both lists are filled only by the server callbacks and are cleared before each refill, so a
     * repeated load never duplicates entries.
     */
    private ArrayList<LeaderInfo> leaders;
    private ArrayList<PunchCardReasonInfo> reasonList;
    private DataSource approverDataSource;
    private SignDataSource dateSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // initData must follow initView, because it writes into the bound views and starts loads
        // whose callbacks update them.
        initData();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_punch_card_apply;
    }

    private void initView() {
        initTitleBar();
        punch_card_apply_in_time = (TextView) findViewById(R.id.punch_card_apply_in_time);
        punch_card_apply_in_style = (TextView) findViewById(R.id.punch_card_apply_in_style);
        tv_approver = (TextView) findViewById(R.id.tv_approver);
        ed_reason = (EditText) findViewById(R.id.ed_reason);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
    }

    private void initListener() {
        punch_card_apply_in_time.setOnClickListener(this);
        punch_card_apply_in_style.setOnClickListener(this);
        tv_approver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderDialog();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSign();
            }
        });

        tv_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReason();
            }
        });
    }

    /**
     * Opens the dialog at once if the reasons are already loaded; otherwise it shows the loader
     * and fetches them, and the flag set here makes the fetch's success open the dialog.
     */
    private void getReason() {
        isshow_reasonDialog = true;
        if (reasonList.size() > 0) {
            showReasonDialog();
        } else {
            LoadingDialog.show(this);
            getReasonList();
        }
    }

    private void initData() {
        dateSource = new SignDataSource();
        approverDataSource = new DataSource();
        leaders = new ArrayList<>();
        reasonList = new ArrayList<>();
        Intent intent = getIntent();
        // An "isInOut" of "1" shows sign-in and any other non-empty value shows sign-out; an
        // absent value leaves the type blank, so doSign asks for it.
        String in_time = intent.getStringExtra("isInOut");
        signDateStr = intent.getStringExtra("signedTime");
        reason = intent.getStringExtra("memoText");


        // With no time passed in, the current time is used, formatted down to the minute.
        if (TextUtils.isEmpty(signDateStr)) {
            Date date = Calendar.getInstance().getTime();

            signDateStr = format.format(date);
        }

        punch_card_apply_in_time.setText(signDateStr);
        if (!TextUtils.isEmpty(in_time)) {
            punch_card_apply_in_style.setText("1".equals(in_time) ? "签到" : "签退");
        }
        // Starts the approver request, which on success chains on to the reason list.
        getLeaderuser();
    }

    public void initTitleBar() {
        setTitle("申请补打");
        showLeftText(R.mipmap.title_back, "返回");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.punch_card_apply_in_time:
                showDatePickDialog();
                break;
            case R.id.punch_card_apply_in_style:
                showHolidayDialog();
                break;
        }
    }

    private void doSign() {
        final String signType = punch_card_apply_in_style.getText().toString();
        // With "其它事由" selected, the typed text replaces reason; otherwise reason keeps the chosen
        // preset or the pre-filled value.
        if (tv_reason.getText().equals("其它事由")) {
            reason = ed_reason.getText().toString().trim();
        }
        // Checks run in order: type, then approver, then reason; the first missing one shows a
        // toast and stops the submit.
        if (TextUtils.isEmpty(signType)) {
            showShortToast("请选择补打类型");
            return;
        }
        if (TextUtils.isEmpty(auditUser)) {
            showShortToast("请选择审批人");
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            showShortToast("请输入缺卡原因");
            return;
        }


        try {
            JSONObject hashMap = new JSONObject();
            hashMap.put("auditUser", auditUser);
            // "签到" maps to 1 and any other text, meaning "签退", maps to 2, matching the "1" check
            // in initData.
            hashMap.put("isInOut", signType.equals("签到") ? 1 : 2);
            hashMap.put("signedWays", 1);
            hashMap.put("userId", SharedPrefUtil.getUserId(PunchCardApplyActivity.this));
            hashMap.put("memoText", reason);//签到备注
            hashMap.put("signedTimeStr", signDateStr);//手动签到时，传递签到时间
            // The position fields and major, minor and uuid go out as zeros and an empty string,
            // and signedWays is fixed at 1.
            hashMap.put("latNum", 0);
            hashMap.put("longNum", 0);
            hashMap.put("major", 0);
            hashMap.put("minor", 0);
            hashMap.put("uuid", "");
            LoadingDialog.show(this);
            dateSource.doSignApply(hashMap, new SignDataSource.DoSignCallback() {
                @Override
                public void onSignSuccess(SignStatusInfo signStatus) {
                    // The success callback switches to the UI thread before it dismisses the
                    // loader, shows the toast, sends HomeFragment's refresh broadcast and finishes
                    // the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            showShortToast(signType + "申请成功");
                            HomeFragment.sendHomeRefreshBroadcast(PunchCardApplyActivity.this);
                            finish();
                        }
                    });
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    LoadingDialog.dismiss();
                    showShortToast(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the approvers for the current user with business type "4" and check type "1". Each
     * data item becomes a LeaderInfo holding an id and a name. The loader opened here stays up
     * through the chained reason request, which closes it.
     */
    public void getLeaderuser() {
        JSONObject parasJson = new JSONObject();
        String personId = SharedPrefUtil.getUserId(PunchCardApplyActivity.this);
        try {
            parasJson.put("userId", personId);
            parasJson.put("busTypeId", "4");
            parasJson.put("checkTypeId", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        approverDataSource.getStringData(approverDataSource.getDisUsers, parasJson, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                try {
                    JSONArray datas = jsonObject.getJSONArray("data");
                    leaders.clear();

                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject info = (JSONObject) datas.get(i);
                        LeaderInfo leaderInfo = new LeaderInfo();
                        leaderInfo.setCheckUser1Id(info.getString("checkUser1Id"));
                        leaderInfo.setCheckUser1Name(info.getString("checkUser1Name"));
                        leaders.add(leaderInfo);
                    }
                    // Reasons are requested only after the approvers have parsed. On a parse error
                    // the loading dialog opened above is closed and reasons load on demand.
                    getReasonList();
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                // On failure the reasons are not requested here; they load later when the reason
                // field is tapped.
                LoadingDialog.dismiss();
                showShortToast(msg);
            }
        });
    }

    public void getReasonList() {
        JSONObject parasJson = new JSONObject();
        try {
            // Reason type "10" selects the preset list this form offers.
            parasJson.put("reasonType", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        approverDataSource.getReasonData(approverDataSource.reasonUrl, parasJson, new DataSource.ReasonListCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                // Dismissing first closes the loader on every outcome, whether it was opened by
                // getLeaderuser or by getReason.
                LoadingDialog.dismiss();
                try {

                    reasonList.clear();
                    // The "其它事由" entry is built before the loop but appended after it, so it is
                    // always the last row; two server reasons give three rows, with this one
                    // third.
                    PunchCardReasonInfo reasonInfo3 = new PunchCardReasonInfo();
                    reasonInfo3.setReasonDesc("其它事由");
                    reasonInfo3.setReasonId("");
                    reasonInfo3.setReasonType("");
                    JSONArray datas = jsonObject.getJSONArray("data");
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject info = (JSONObject) datas.get(i);
                        PunchCardReasonInfo reasonInfo = new PunchCardReasonInfo();
                        reasonInfo.setReasonDesc(info.getString("reasonDesc"));
                        reasonInfo.setReasonId(info.getString("reasonId"));
                        reasonInfo.setReasonType(info.getString("reasonType"));
                        reasonList.add(reasonInfo);
                    }
                    reasonList.add(reasonInfo3);
                    // A pre-filled reason that matches a preset shows as that preset with no edit
                    // box. Otherwise the form shows "其它事由" with the box visible and holding it.
                    if (!TextUtils.isEmpty(reason)) {
                        for (PunchCardReasonInfo punchCardReasonInfo : reasonList) {
                            if (punchCardReasonInfo.getReasonDesc().equals(reason)) {
                                tv_reason.setText(reason);
                                ed_reason.setVisibility(View.GONE);
                                return;
                            } else {
                                tv_reason.setText("其它事由");
                                ed_reason.setText(reason);
                                ed_reason.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    // Only a load asked for through getReason opens the dialog; the load chained
                    // from getLeaderuser just fills the list.
                    if (isshow_reasonDialog) {
                        showReasonDialog();
                    }
                } catch (Exception e) {
                    // Clears the request so that a later successful load does not pop the dialog
                    // open unasked.
                    isshow_reasonDialog = false;
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                // The list stays empty, so the next tap on the reason field tries the load again.
                LoadingDialog.dismiss();
                showShortToast( msg);
            }
        });
    }

    /**
     * Opens a bottom date-and-time picker seeded from signDateStr; on later calls the cached
     * dialog is simply shown again.
     */
    public void showDatePickDialog() {
        if (datePickerDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            datePickerDialog = dialog.getDialog();
                            datePicker = (MyDatePicker) holder.getView(R.id.main_mdp);

                            Calendar calendar = Calendar.getInstance();
                            try {
                                // If the text does not parse, the trace is printed and the
                                // calendar stays at the current time.
                                calendar.setTime(format.parse(signDateStr));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            int mhour = calendar.get(Calendar.HOUR_OF_DAY);//小时
                            int minte = calendar.get(Calendar.MINUTE);//分
                            datePicker.setHourAndMiunte(mhour, minte);
                            // The day is passed as the part before the first space, that is the
                            // "yyyy-MM-dd" part, while the hour and minute come from the parsed
                            // calendar.
                            datePicker.setDay(signDateStr.substring(0, signDateStr.indexOf(" ")));
                            datePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String s) {
                                    datePickerDialog.cancel();
                                    try {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        Date date = simpleDateFormat.parse(s);
                                        // A time after now is rejected with a toast and leaves
                                        // signDateStr unchanged; the dialog has already been
                                        // closed either way.
                                        if (date.after(Calendar.getInstance().getTime())) {
                                            showShortToast("所选时间不能在当前时间之后");
                                        } else {
                                            signDateStr = s;
                                            punch_card_apply_in_time.setText(signDateStr);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            datePickerDialog.show();
        }
    }

    public void showLeaderDialog() {
        // An empty list, after a failed, empty or malformed approver response, blocks the dialog
        // with a toast.
        if (leaders.size() == 0) {
            showShortToast("没有审批人数据，请退出重试");
            return;
        }
        final ArrayList<String> leaderList = new ArrayList<>();
        for (int i = 0; i < leaders.size(); i++) {
            // Each row shows the name followed directly by the id, so name "A" and id "7" appear
            // as "A7".
            leaderList.add(leaders.get(i).getCheckUser1Name() + leaders.get(i).getCheckUser1Id());
        }
        if (leaderDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            leaderDialog = dialog.getDialog();
                            TextView tv = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(leaderList, 8));
                            options.setCurrentItem(0);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The wheel index maps straight back into leaders because the
                                    // rows were built in the same order. The name fills the field
                                    // and the id becomes auditUser.
                                    tv_approver.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    auditUser = leaders.get(options.getCurrentItem()).getCheckUser1Id();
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

    public void showReasonDialog() {
        // The request flag is cleared first so that it is spent even when the list turns out
        // empty.
        isshow_reasonDialog = false;
        if (reasonList.size() == 0) {
            showShortToast("没有补打事由数据，请退出重试");
            return;
        }
        final ArrayList<String> reasons = new ArrayList<>();

        for (int i = 0; i < reasonList.size(); i++) {
            // Rows are the descriptions in list order, with "其它事由" last.
            reasons.add(reasonList.get(i).getReasonDesc());
        }
        if (reasonDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            reasonDialog = dialog.getDialog();
                            TextView tv = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(reasons, 8));
                            options.setCurrentItem(0);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tv_reason.setText(reasonList.get(options.getCurrentItem()).getReasonDesc());
                                    // Choosing "其它事由" empties reason and shows the edit box, so
                                    // doSign takes the typed text. A preset becomes reason
                                    // directly and hides the box.
                                    if (reasonList.get(options.getCurrentItem()).getReasonDesc().equals("其它事由")) {
                                        reason = "";
                                        ed_reason.setVisibility(View.VISIBLE);
                                    } else {
                                        reason = reasonList.get(options.getCurrentItem()).getReasonDesc();
                                        ed_reason.setVisibility(View.GONE);
                                    }
                                    reasonDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            reasonDialog.show();
        }
    }

    /**
     * Offers the two fixed types "签到" and "签退"; the list is built only with the first dialog,
     * since later calls just re-show it.
     */
    public void showHolidayDialog() {
        if (signTypeDialog == null) {
            final List<String> datas = new ArrayList<>();
            datas.add("签到");
            datas.add("签退");
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            signTypeDialog = dialog.getDialog();
                            TextView tv = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(datas, 8));
                            options.setCurrentItem(0);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The chosen text is what doSign later maps to isInOut 1 or 2.
                                    punch_card_apply_in_style.setText(datas.get(options.getCurrentItem()));
                                    signTypeDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            signTypeDialog.show();
        }
    }
}
