/*
 * Shows one month of attendance and lets the user apply for a make-up sign-in or sign-out, either
 * for a single record or for every missed punch in the shown month at once. Month navigation (the
 * arrows or the year-month picker) moves showDate and queryDate, then requestData fetches that
 * month and fills signData per day, the calendar marks and punchCardList. Tapping a calendar day
 * stores selectedInfo and prefills the form's type and time. The approver and reason lists are
 * loaded on demand through DataSource. doSign sends one application through SignDataSource, and
 * doPunchCard sends the batch through MyAttendanceSource; both use the shared auditUser.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.bizs.languages.DPLManager;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.views.SignMonthView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.LeaderInfo;
import com.renrirex.sgrydt.bean.MyAttendanceInfo;
import com.renrirex.sgrydt.bean.PunchCardReasonInfo;
import com.renrirex.sgrydt.bean.SignStatusInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.MyAttendanceSource;
import com.renrirex.sgrydt.datasource.SignDataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StringUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.YearAndMonthPicker;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补卡日历
 */
public class PunchCardCalendarActivity extends BaseToolbarActivity implements View.OnClickListener {

    private TextView work_over_time_date;//日期
    private ImageView work_over_time_before;//上一个日期
    private ImageView work_over_time_after;//下一个日期
    /**
     * Minute-precision pattern used for signDateStr, for the time picker's initial value and for
     * the round trip of showDate in showDialog; values parsed with it must contain a space and at
     * least one colon.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Year-month pattern that produces queryDate, which swtichMonth later splits on "-"; checkTime
     * also parses the year-month picker's output with it.
     */
    SimpleDateFormat formatQuery = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat formatshow = new SimpleDateFormat("yyyy年MM月");//标题日期
    private YearAndMonthPicker myDatePicker;
    private Dialog myDialog;
    /**
     * Holds the first instant of the current month, set in initData, not the current moment; every
     * month comparison in checkDate and checkTime relies on that.
     */
    private Date today;
    /**
     * Always kept at day 1, midnight, of the displayed month, so that adding whole months and
     * comparing with today stay exact.
     */
    private Calendar showDate;
    /**
     * Year-month string sent as the request parameter for the displayed month.
     */
    private String queryDate;
    private DataSource approverDataSource;//审批人接口数据
    private Dialog leaderDialog;//审批人
    private TextView tv_approver;//审批人
    private TextView punch_card_apply_in_time;//补卡时间
    private TextView punch_card_apply_in_style;//补卡类型
    private Dialog datePickerDialog;//时间选择器
    private MyDatePicker datePicker;//时间选择器控件
    /**
     * Filled by getLeaderuser; an empty list means the approvers are not loaded yet, so an
     * approver tap starts a request instead of opening the picker.
     */
    private ArrayList<LeaderInfo> leaders;
    private Button commitBtn;
    private EditText ed_reason;
    /**
     * Record of the calendar day last tapped that had data; it stays null until such a tap, and
     * switchSignTypeTime(int) falls back to the current time while it is null.
     */
    private MyAttendanceInfo selectedInfo;
    private SignMonthView monthView;//签到月统计
    private LinearLayout parentLayout;
    private RelativeLayout sign_parent;//考勤详情
    private RelativeLayout sign_out_parent;//考勤详情
    /**
     * Maps the day key from getEvenyDay to its record. requestData replaces it, and calendar taps
     * look days up in it.
     */
    private HashMap<String, MyAttendanceInfo> signData;
    /**
     * Day key to "inType_outType" string, passed to monthView to draw each day's mark.
     */
    private HashMap<String, String> signMonthViewData;
    private MyAttendanceSource attendanceSource;
    /**
     * Records of the displayed month with a missing sign-in or sign-out; requestData rebuilds it
     * on every load and doPunchCard reads it.
     */
    private List<MyAttendanceInfo> punchCardList;//一个月所有的缺卡
    private DPTManager mTManager;
    private DPLManager mLManager;
    /**
     * Batch dialog captured from its NiceDialog on each build; showLeaderDialog checks whether it
     * is showing to decide which approver label to fill.
     */
    private Dialog punchCardDialog;//批量补卡

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_punch_card_calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up first because initListener attaches handlers to them and initData
        // writes to them; initData runs last and issues the first month request.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
        // The right-hand text only appears when the batchSign preference is set. The list reflects
        // the month currently displayed, because each requestData rebuilds it.
        if(punchCardList == null || punchCardList.isEmpty()){
            showShortToast("提示本月不需要补卡");
        }else{
            showPunchCardDialog();
        }
    }

    /**
     * The dialog fields below are captured inside NiceDialog convert callbacks on first use and
     * reused afterwards.
     */
    private Dialog signTypeDialog;
    private Dialog reasonDialog;
    private TextView tv_reason;
    private ArrayList<PunchCardReasonInfo> reasonList;
    private TextView time;
    private ImageView img_status;
    private TextView status_desc;

    private ImageView out_img_status;
    private TextView out_status_desc;
    private TextView out_time;

    private void initView() {
        // The title bar is set up before the views because initTitleBar also decides whether the
        // batch action is shown.
        initTitleBar();
        punch_card_apply_in_time = (TextView) findViewById(R.id.punch_card_apply_in_time);
        punch_card_apply_in_style = (TextView) findViewById(R.id.punch_card_apply_in_style);
        tv_approver = (TextView) findViewById(R.id.tv_approver);
        ed_reason = (EditText) findViewById(R.id.ed_reason);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        work_over_time_before = (ImageView) findViewById(R.id.work_over_time_before);//上一个日期
        work_over_time_date = (TextView) findViewById(R.id.work_over_time_date);//日期
        work_over_time_after = (ImageView) findViewById(R.id.work_over_time_after);//下一个日期
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        sign_parent = (RelativeLayout) findViewById(R.id.sign_parent);
        img_status = (ImageView) findViewById(R.id.img_status);
        time = (TextView) findViewById(R.id.time);//签到时间
        status_desc = (TextView) findViewById(R.id.status_desc);//签到状态
        sign_out_parent = (RelativeLayout) findViewById(R.id.sign_out_parent);
        out_img_status = (ImageView) findViewById(R.id.out_img_status);
        out_time = (TextView) findViewById(R.id.out_time);
        out_status_desc = (TextView) findViewById(R.id.out_status_desc);

    }

    private void initListener() {
        //点击修改时间
        punch_card_apply_in_time.setOnClickListener(this);

        //点击修改签到类型
        punch_card_apply_in_style.setOnClickListener(this);

        //上一个日期
        work_over_time_before.setOnClickListener(this);

        //日期选择
        work_over_time_date.setOnClickListener(this);

        //下一个日期
        work_over_time_after.setOnClickListener(this);

        //审批人
        tv_approver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty list a loading dialog is shown and getLeaderuser opens the picker
                // itself once the approvers arrive.
                if(leaders.isEmpty()){
                    LoadingDialog.show(PunchCardCalendarActivity.this);
                    getLeaderuser();
                }else{
                    showLeaderDialog();
                }

            }
        });

        //提交申请
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSign();
            }
        });
        // Reason taps go through getReason so that the list is fetched before the picker is shown
        // for the first time.
        tv_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReason();
            }
        });
    }

    private void getReason() {
        // The flag tells getReasonList's success callback to open the picker once the list
        // arrives; showReasonDialog clears it again.
        isshow_reasonDialog = true;
        // After one successful load the list is never empty, because "其它事由" is always appended, so
        // later taps open the picker straight away.
        if (reasonList.size() > 0) {
            showReasonDialog();
        } else {
            LoadingDialog.show(PunchCardCalendarActivity.this);
            getReasonList();
        }
    }

    /**
     * Time submitted by doSign, in the format pattern (date, hours and minutes). It is set from
     * the intent, a tapped day, the type picker or the time picker.
     */
    private String signDateStr = "";

    /**
     * Approver id shared by the single and the batch flow; it stays empty until picked in the
     * leader dialog and is cleared after a batch succeeds.
     */
    private String auditUser = "";

    private SignDataSource dateSource;//签到数据源

    private boolean isshow_reasonDialog = false;

    /**
     * Starts as the memoText intent extra; the reason picker overwrites it, or doSign reads it
     * from the edit box when "其它事由" is chosen.
     */
    private String reason = "";

    private boolean isFirst = true;

    private void initData() {
        //初始化当前月份
        showDate = Calendar.getInstance();
        // Truncating to day 1 at midnight makes today equal showDate for the current month, which
        // checkDate's equals test and checkTime's before/after tests depend on.
        showDate.set(Calendar.DATE, 1);
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today = showDate.getTime();
        work_over_time_date.setText(formatshow.format(today));
        queryDate = formatQuery.format(today);

        // The next-month arrow starts disabled, since the first month shown is the current one.
        work_over_time_after.setClickable(false);
        dateSource = new SignDataSource();
        approverDataSource = new DataSource();
        leaders = new ArrayList<>();
        reasonList = new ArrayList<>();
        // This allocation is superseded by requestData, which always assigns a fresh list before
        // loading the month.
        if(SharedPrefUtil.getBoolean(this, "batchSign", false)){
            punchCardList = new ArrayList<>();
        }
        String isInOut = getIntent().getStringExtra("isInOut");

        // Prefill from the caller; signedTime must follow the format pattern because
        // showDatePickDialog parses it and cuts at the first space.
        signDateStr = getIntent().getStringExtra("signedTime");

        reason = getIntent().getStringExtra("memoText");

        // Without a prefilled time the form starts at the current moment.
        if (TextUtils.isEmpty(signDateStr)) {
            Date time = Calendar.getInstance().getTime();
            signDateStr = format.format(time);
        }
        punch_card_apply_in_time.setText(signDateStr);
        // "1" shows 签到 and any other non-empty value shows 签退; with no value the type stays blank
        // until chosen.
        if (!TextUtils.isEmpty(isInOut)) {
            punch_card_apply_in_style.setText("1".equals(isInOut) ? "签到" : "签退");
        }
        attendanceSource = new MyAttendanceSource();

        mTManager = DPTManager.getInstance();
        mLManager = DPLManager.getInstance();

        try {
            // Any exception while building the calendar is caught so the rest of the screen still
            // initialises and the first request is still sent.
            monthView = new SignMonthView(PunchCardCalendarActivity.this);
            // The calendar is moved to queryDate's month before its display options and its tap
            // listener are set.
            swtichMonth();
            monthView.setFestivalDisplay(false);
            monthView.setHolidayDisplay(false);
            monthView.setTodayDisplay(true);
            monthView.setDatePickerListener(new SignMonthView.DatePickerListener() {
                @Override
                public void onDatePicker(String date) {
                    // signData is null only before the first requestData call.
                    if (signData == null) {
                        return;
                    }
                    MyAttendanceInfo tappedInfo = signData.get(date);
                    // Days with no record ignore taps and keep the previous selection and details.
                    if (tappedInfo != null) {
                        selectedInfo = tappedInfo;
                        showSignData(selectedInfo);
                    }
                }
            });
            // Index 2 inserts the calendar as the third child of the parent layout, between its
            // existing children.
            parentLayout.addView(monthView, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestData();
    }

    /**
     * 显示所选日期的签到、签退详情
     */
    private void showSignData(MyAttendanceInfo signLogForShow) {

        // Both detail rows are made visible; requestData hides both when a new month loads.
        sign_parent.setVisibility(View.VISIBLE);
        sign_out_parent.setVisibility(View.VISIBLE);
        //切换签到类型 时间
        switchSignTypeTime(signLogForShow);

        // Sign-in codes handled here: 1 normal, 2 late with minutes, 4 and 5 missing, 7 leave, 10
        // business trip; icons come from imgs (0 normal, 1 late, 3 missing). Codes 8 and 9 change
        // nothing in this row.
        switch (signLogForShow.getInType()) {
            case "1":
                status_desc.setText("正常出勤");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            case "2":
                int late = StringUtil.convertToInt(signLogForShow.getLateTime());
                // The late value is divided by 60 before being shown as minutes; 150 gives 2, and
                // anything under 60 gives 0, which is displayed as 1 so a late arrival never reads
                // zero.
                late = late / 60;
                status_desc.setText("迟到" + (late == 0 ? 1 : late) + "分钟");
                status_desc.setTextColor(getResources().getColor(R.color.text_chidao));
                img_status.setImageResource(imgs[1]);
                break;
            case "4":
                status_desc.setText("未签到,请补打");
                status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                img_status.setImageResource(imgs[3]);
                break;
            case "5":
                status_desc.setText("未签到,请补打");
                status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                img_status.setImageResource(imgs[3]);
                break;
            case "7":
                status_desc.setText("请假");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            case "10":
                status_desc.setText("出差");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            case "8":
                break;
            case "9":
                break;
        }
        // Sign-out codes handled here: 1 normal, 3 early leave with minutes, 4 and 6 missing, 7
        // leave, 10 business trip.
        switch (signLogForShow.getOutType()) {
            case "1":
                out_status_desc.setText("正常出勤");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
            case "3":
                int early = StringUtil.convertToInt(signLogForShow.getEarlyTime());
                // Same rounding as the late case: 200 becomes 3, and 45 becomes 0, which is shown
                // as 1.
                early = early / 60;
                out_status_desc.setText("早退" + (early == 0 ? 1 : early) + "分钟");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_zaotui));
                out_img_status.setImageResource(imgs[2]);
                break;
            case "4":
                out_status_desc.setText("未签到,请补打");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                out_img_status.setImageResource(imgs[3]);
                break;
            case "6":
                out_status_desc.setText("未签退,请补打");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                out_img_status.setImageResource(imgs[3]);
                break;
            case "7":
                out_status_desc.setText("请假");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
            case "10":
                out_status_desc.setText("出差");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
        }

        // Row label built from the day key followed by "日班", shared by the sign-in and sign-out
        // rows.
        String signWorkTime = signLogForShow.getEvenyDay() + "日班";
        String beginTime = "";
        // An empty time shows "未打卡", except on leave (7) or business trip (10), where the time
        // part is left blank.
        if (TextUtils.isEmpty(signLogForShow.getBeginTime())) {
            beginTime = "未打卡";
            if (signLogForShow.getInType().equals("7") || signLogForShow.getInType().equals("10")) {
                beginTime = "";
            }
        } else {
            // Keeps the text between the first space and the last colon, so a value ending "
            // 08:31:05" is shown as "08:31".
            beginTime = signLogForShow.getBeginTime().substring(signLogForShow.getBeginTime().indexOf(" ") + 1, signLogForShow.getBeginTime().lastIndexOf(":"));
        }
        String endTime = "";
        if (TextUtils.isEmpty(signLogForShow.getEndTime())) {
            endTime = "未打卡";
            if (signLogForShow.getOutType().equals("7") || signLogForShow.getOutType().equals("10")) {
                endTime = "";
            }
        } else {
            endTime = signLogForShow.getEndTime().substring(signLogForShow.getEndTime().indexOf(" ") + 1, signLogForShow.getEndTime().lastIndexOf(":"));
        }

        time.setText(String.format("%s(签到) %s", signWorkTime, beginTime));
        out_time.setText(String.format("%s(签退) %s", signWorkTime, endTime));
    }

    /**
     * 按所选日期的考勤记录切换补签类型和时间
     *
     * @param signLogForShow
     */
    private void switchSignTypeTime(MyAttendanceInfo signLogForShow) {
        // Both times are required because the branches below read either the in or the out time.
        if (signLogForShow == null || TextUtils.isEmpty(signLogForShow.getInTime()) || TextUtils.isEmpty(signLogForShow.getOutTime()) ) {
            return;
        }
        String typeStr = "";
        // When both punches are normal there is nothing to make up, so the time resets to now and
        // the type is cleared to empty.
        if (signLogForShow.getInType().equals("1") && signLogForShow.getOutType().equals("1")) {
            Date time = Calendar.getInstance().getTime();
            signDateStr = format.format(time);
        } else if (signLogForShow.getInType().equals("2") || signLogForShow.getInType().equals("4") || signLogForShow.getInType().equals("5")) {
            // Drops the seconds so the value matches the format pattern; " 08:30:00" becomes "
            // 08:30".
            signDateStr = signLogForShow.getInTime().substring(0, signLogForShow.getInTime().lastIndexOf(":"));
            typeStr = "签到";
        } else if (signLogForShow.getOutType().equals("3") || signLogForShow.getOutType().equals("4") || signLogForShow.getOutType().equals("6")) {
            try {
                SimpleDateFormat formatn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                // The out time is moved forward one second before the seconds are cut: "17:59:59"
                // becomes "18:00:00" and then "18:00", while "18:00:00" becomes "18:00:01" and
                // still "18:00". On a parse failure signDateStr keeps its previous value.
                Date date = formatn.parse(signLogForShow.getOutTime());
                calendar.setTime(date);
                calendar.add(Calendar.SECOND, 1);
                signDateStr = formatn.format(calendar.getTime());
                signDateStr = signDateStr.substring(0, signDateStr.lastIndexOf(":"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            typeStr = "签退";
        }
        // Any other combination, such as leave on the sign-in side with a normal sign-out, keeps
        // the earlier signDateStr and clears the type label.
        punch_card_apply_in_time.setText(signDateStr);
        punch_card_apply_in_style.setText(typeStr);
    }

    /**
     * 按所选补签类型切换补签时间
     *
     * @param selectIndex 0 签到, 1 签退
     */
    private void switchSignTypeTime(int selectIndex) {

        // With no day tapped there is no record to copy from, so the current time is used.
        if (selectedInfo == null) {
            Date time = Calendar.getInstance().getTime();
            signDateStr = format.format(time);
        } else {
            switch (selectIndex) {
                case 0:
                    // Index 0 (签到) copies the recorded in time without seconds.
                    signDateStr = selectedInfo.getInTime().substring(0, selectedInfo.getInTime().lastIndexOf(":"));
                    break;
                case 1:
                    // Index 1 (签退) uses the same one-second shift as the record-based overload, so
                    // both paths give the same time for the same record.
                    try {
                        SimpleDateFormat formatn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        Date date = formatn.parse(selectedInfo.getOutTime());
                        calendar.setTime(date);
                        calendar.add(Calendar.SECOND, 1);
                        signDateStr = formatn.format(calendar.getTime());
                        signDateStr = signDateStr.substring(0, signDateStr.lastIndexOf(":"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        punch_card_apply_in_time.setText(signDateStr);
    }

    /**
     * Status icons indexed by the detail switches: 0 normal, 1 late, 2 early, 3 missing.
     */
    private int[] imgs = new int[]{R.mipmap.icon_zhengchangchuqin, R.mipmap.icon_chidao_chuqin, R.mipmap.icon_zaotui_chuqin,
            R.mipmap.icon_kuanggong_chuqin, R.mipmap.icon_buka_chuqin};

    public void initTitleBar() {
        setTitle("申请补打");
        showLeftText(R.mipmap.title_back, "返回");
        // The batch action is only offered when the batchSign preference is true.
        if(SharedPrefUtil.getBoolean(this, "batchSign", false)){
            showRightText("批量补打");
        }

    }

    private void swtichMonth() {
        if (TextUtils.isEmpty(queryDate)) {
            return;
        }
        // Splits the year-month string into its year and month parts and passes them to the
        // calendar as integers.
        String[] date = queryDate.split("-");
        monthView.setDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]));
    }

    @Override
    public void onClick(View v) {
        // Handles only the views that initListener registered with this activity; the approver,
        // commit and reason views have their own listeners.
        switch (v.getId()) {
            case R.id.punch_card_apply_in_time:
                showDatePickDialog();
                break;
            case R.id.punch_card_apply_in_style:
                //出勤状态
                showHolidayDialog();
                break;
            case R.id.work_over_time_before:
                preDate();
                break;
            case R.id.work_over_time_date:
                showDialog();
                break;
            case R.id.work_over_time_after:
                nextDate();
                break;
        }
    }

    public void showDatePickDialog() {
        // Built on first use; the picker is seeded from signDateStr only at that point, and later
        // calls reopen the same dialog showing its last value.
        if (datePickerDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            datePickerDialog = dialog.getDialog();
                            datePicker = holder.getView(R.id.main_mdp);
                            Calendar calendar = Calendar.getInstance();

                            try {
                                // If signDateStr does not parse, the picker's hour and minute fall
                                // back to the current time.
                                calendar.setTime(format.parse(signDateStr));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            datePicker.setHourAndMiunte(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                            // The day passed to the picker is everything before the first space of
                            // signDateStr.
                            datePicker.setDay(signDateStr.substring(0, signDateStr.indexOf(" ")));
                            datePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String date) {
                                    datePickerDialog.cancel();
                                    try {
                                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        // A time later than now is rejected with a toast; the
                                        // dialog is already closed and signDateStr keeps its old
                                        // value.
                                        if (format1.parse(date).after(Calendar.getInstance().getTime())) {
                                            showShortToast("所选时间不能在当前时间之后");
                                            return;
                                        }
                                        signDateStr = date;
                                        punch_card_apply_in_time.setText(signDateStr);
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

    /**
     * 获取审批人数据
     */
    public void getLeaderuser() {
        JSONObject taskData = new JSONObject();

        String userId = SharedPrefUtil.getUserId(this);
        try {
            // The request carries the user id plus fixed busTypeId and checkTypeId codes.
            taskData.put("userId", userId);
            taskData.put("busTypeId", "4");
            taskData.put("checkTypeId", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        approverDataSource.getStringData(approverDataSource.getDisUsers, taskData, new DataSource.StringCallBack() {

            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                try {
                    // The approver list is replaced by the response's data array. A missing key
                    // throws and shows the structure-error toast, and entries read before the
                    // failure stay in the list.
                    JSONArray dataJa = data.getJSONArray("data");
                    leaders.clear();

                    for (int i = 0; i < dataJa.length(); i++) {
                        JSONObject leader = (JSONObject) dataJa.get(i);

                        LeaderInfo leaderInfo = new LeaderInfo();
                        leaderInfo.setCheckUser1Id(leader.getString("checkUser1Id"));
                        leaderInfo.setCheckUser1Name(leader.getString("checkUser1Name"));
                        leaders.add(leaderInfo);
                    }
                    // The picker opens straight away, because this request is only made after an
                    // approver tap.
                    showLeaderDialog();
                } catch (Exception e) {
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String responseContent) {
                LoadingDialog.dismiss();
                showShortToast(responseContent);

            }
        });
    }

    /**
     * 补签理由
     */
    public void getReasonList() {

        JSONObject taskData = new JSONObject();
        try {
            // The request asks for reasonType "10".
            taskData.put("reasonType", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        approverDataSource.getReasonData(approverDataSource.reasonUrl, taskData, new DataSource.ReasonListCallBack() {

            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                try {
                    reasonList.clear();
                    // "其它事由" is appended after the server entries with an empty id and type;
                    // showReasonDialog and doSign compare its description to switch to the
                    // free-text box.
                    PunchCardReasonInfo otherReason = new PunchCardReasonInfo();
                    otherReason.setReasonDesc("其它事由");
                    otherReason.setReasonId("");
                    otherReason.setReasonType("");

                    JSONArray dataJa = data.getJSONArray("data");

                    for (int i = 0; i < dataJa.length(); i++) {
                        JSONObject reason = (JSONObject) dataJa.get(i);

                        PunchCardReasonInfo reasonInfo = new PunchCardReasonInfo();
                        reasonInfo.setReasonDesc(reason.getString("reasonDesc"));
                        reasonInfo.setReasonId(reason.getString("reasonId"));
                        reasonInfo.setReasonType(reason.getString("reasonType"));
                        reasonList.add(reasonInfo);
                    }
                    reasonList.add(otherReason);


                    //回显


                    if (!TextUtils.isEmpty(reason)) {
                        //遍历比较, 若存在设置进默认显示, 否则默认其他事由
                        for (PunchCardReasonInfo reasonInfo : reasonList) {
                            // With a prefilled reason, each non-matching entry selects "其它事由" and
                            // shows the edit box, and the first exact match sets its description,
                            // hides the box and returns, so the form ends on either the match or
                            // free text.
                            if (reasonInfo.getReasonDesc().equals(reason)) {
                                //匹配成功,设置默认
                                tv_reason.setText(reason);
                                ed_reason.setVisibility(View.GONE);
                                return;
                            } else {
                                tv_reason.setText("其它事由");
                                ed_reason.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Opens the picker only when the load was started by getReason's tap.
                    if (isshow_reasonDialog) {
                        showReasonDialog();
                    }
                } catch (Exception e) {
                    isshow_reasonDialog = false;
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String responseContent) {
                LoadingDialog.dismiss();
                showShortToast(responseContent);

            }
        });
    }

    private void preDate() {
        // Going back has no lower bound; the next-month arrow is re-enabled in checkDate.
        showDate.add(Calendar.MONTH, -1);
        checkDate();
    }

    private void nextDate() {
        // Reachable only while the next-month arrow is clickable, that is while an earlier month
        // is displayed.
        showDate.add(Calendar.MONTH, 1);
        checkDate();
    }

    private void checkDate() {
        Date checkDate = showDate.getTime();
        work_over_time_date.setText(formatshow.format(checkDate));
        queryDate = formatQuery.format(checkDate);
        // Both dates are day 1 at midnight, so equality means the current month, which disables
        // the next-month arrow.
        if (checkDate.equals(today)) {
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            work_over_time_after.setClickable(false);
        } else if (checkDate.before(today)) {
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            work_over_time_after.setClickable(true);
        }
        // The calendar switches month before the new month's data is requested.
        swtichMonth();
        requestData();
    }

    /**
     * 提交补签
     */
    private void doSign() {
        // The type comes from the label text; it is empty when nothing was chosen or when a tapped
        // day had both punches normal.
        final String signType = punch_card_apply_in_style.getText().toString();

        // When free text is selected, the reason is taken from the edit box at submit time.
        if (tv_reason.getText().equals("其它事由")) {
            reason = ed_reason.getText().toString().trim();
        }

        // Checks run in the order type, approver, reason, and the first missing one stops the
        // submit with its own toast.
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

            final JSONObject taskData = new JSONObject();
            taskData.put("auditUser", auditUser);
            // 签到 maps to 1 and any other type to 2.
            taskData.put("isInOut", signType.equals("签到") ? 1 : 2);
            // signedWays is sent as 1, the numeric latNum, longNum, major and minor fields as 0
            // and uuid as an empty string.
            taskData.put("signedWays", 1);
            taskData.put("userId", SharedPrefUtil.getUserId(this));
            taskData.put("memoText", reason);
            taskData.put("signedTimeStr", signDateStr);
            taskData.put("latNum", 0);
            taskData.put("longNum", 0);
            taskData.put("major", 0);
            taskData.put("minor", 0);
            taskData.put("uuid", "");

            LoadingDialog.show(PunchCardCalendarActivity.this);
            dateSource.doSignApply(taskData, new SignDataSource.DoSignCallback() {
                @Override
                public void onSignSuccess(SignStatusInfo s) {
                    // The success work is posted to the UI thread before it touches the loading
                    // dialog and toasts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            showShortToast(signType + "申请成功");

                            // After a successful application the home screen is told to refresh,
                            // then this screen closes.
                            HomeFragment.sendHomeRefreshBroadcast(PunchCardCalendarActivity.this);

                            finish();
                        }
                    });

                }

                @Override
                public void onWbsCallFailed(String responseContent) {
                    LoadingDialog.dismiss();
                    showShortToast(responseContent);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 审批人
     */
    public void showLeaderDialog() {
        // An empty list means the load returned no approvers or has not happened yet.
        if (leaders.size() == 0) {
            showShortToast("没有审批人数据，请退出重试");
            return;
        }

        final ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < leaders.size(); i++) {
            // Each wheel entry is the approver's name followed directly by its id.
            data.add(leaders.get(i).getCheckUser1Name() + leaders.get(i).getCheckUser1Id());
        }

        // The wheel and its adapter are built on first use from that moment's list; later calls
        // reopen the same dialog.
        if (leaderDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            leaderDialog = dialog.getDialog();
                            //审批人选择器
                            final TextView tvConfirm = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(data, 8));
                            options.setCurrentItem(0);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // One picker serves both flows: with the batch dialog open its
                                    // label is filled, otherwise the single-form label is.
                                    if (punchCardDialog != null && punchCardDialog.isShowing()) {
                                        approverDialogTv.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    } else {
                                        tv_approver.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    }
                                    // auditUser is set in both cases, so the single and the batch
                                    // submit read the same approver.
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
        // The pending flag is cleared on every open, so a later reload does not reopen the picker
        // by itself.
        isshow_reasonDialog = false;
        if (reasonList.size() == 0) {
            showShortToast("没有补打事由数据，请退出重试");
            return;
        }

        final ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < reasonList.size(); i++) {
            data.add(reasonList.get(i).getReasonDesc());
        }

        if (reasonDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            reasonDialog = dialog.getDialog();
                            //补签事由选择器
                            final TextView tvConfirm = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(data, 8));
                            options.setCurrentItem(0);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    tv_reason.setText(reasonList.get(options.getCurrentItem()).getReasonDesc());
                                    // Choosing "其它事由" clears reason and shows the edit box, and
                                    // doSign later reads the typed text; any other choice becomes
                                    // the reason directly.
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
     * 出勤状态
     */
    public void showHolidayDialog() {
        if (signTypeDialog == null) {
            // The option order matches switchSignTypeTime(int): index 0 is 签到 and index 1 is 签退.
            final List<String> datas = new ArrayList<>();
            datas.add("签到");
            datas.add("签退");
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            signTypeDialog = dialog.getDialog();
                            //出勤状态选择器
                            final TextView tvConfirm = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(datas, 8));
                            options.setCurrentItem(0);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    punch_card_apply_in_style.setText(datas.get(options.getCurrentItem()));
                                    // Changing the type also moves the time to the tapped day's in
                                    // or out time, or to now if no day was tapped.
                                    switchSignTypeTime(options.getCurrentItem());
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

    public void showDialog() {
        // The year-month dialog is built once; its confirm callback hands the picked value to
        // checkTime.
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            myDialog = dialog.getDialog();
                            myDatePicker = holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new YearAndMonthPicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String date) {
                                    myDialog.dismiss();
                                    checkTime(date);

                                }
                            });

                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            //每次更新时间显示
            String time = format.format(showDate.getTime());
            // showDate is formatted and parsed back to get its year and month; one is added to the
            // month because Calendar months start at 0.
            if (!TextUtils.isEmpty(time)) {
                try {
                    Date date = format.parse(time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    myDatePicker.setYearAndMonth("" + calendar.get(Calendar.YEAR), "" + (calendar.get(Calendar.MONTH) + 1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            myDialog.show();
        }

    }

    public void showPunchCardDialog() {

        // A new batch dialog is built on every call, and any one still showing is dismissed first.
        if (punchCardDialog != null) {
            if (punchCardDialog.isShowing()) {
                punchCardDialog.dismiss();
            }
        }

        NiceDialog.init()
                .setLayoutId(R.layout.layout_punch_card_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                        punchCardDialog = dialog.getDialog();
                        // Kept in a field so the shared approver picker can write the chosen name
                        // into this dialog.
                        approverDialogTv = (TextView) holder.getView(R.id.tv_approver);
                        TextView titleTv = (TextView) holder.getView(R.id.title);
                        Button commitBtn = (Button) holder.getView(R.id.commitBtn);
                        Button cancelBtn = (Button) holder.getView(R.id.cancelBtn);

                        // The title shows the displayed month, with one added because Calendar
                        // months start at 0.
                        titleTv.setText(String.format("批量提交%d月补卡", showDate.get(Calendar.MONTH) + 1));
                        approverDialogTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (leaders.isEmpty()) {
                                    LoadingDialog.show(PunchCardCalendarActivity.this);
                                    getLeaderuser();
                                } else {
                                    showLeaderDialog();
                                }
                            }
                        });

                        //批量提交补卡
                        commitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The label is checked here and auditUser again in doPunchCard, so
                                // both a visible name and an id are needed.
                                if(TextUtils.isEmpty(approverDialogTv.getText().toString())){
                                    showShortToast("请选择审批人");
                                    return;
                                }
                                doPunchCard();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setShowBottom(false)
                .setOutCancel(true)
                .show(getSupportFragmentManager());

    }

    private void doPunchCard() {
        // Nothing is sent when the month has no missing punches.
        if(punchCardList == null || punchCardList.isEmpty()){
            return;
        }

        if(TextUtils.isEmpty(auditUser)){
            showLongToast("请选择审批人");
            return;
        }

        JSONObject taskData = new JSONObject();
        try {
            taskData.put("signedWays", "1");
            taskData.put("memoText", "批量补卡");
            taskData.put("auditUser", auditUser);
            taskData.put("userId", SharedPrefUtil.getUserId(this));
            JSONArray list = new JSONArray();
            // Each record can add up to two entries, one for a missing sign-in (isInOut "1") and
            // one for a missing sign-out (isInOut "2").
            for(MyAttendanceInfo info : punchCardList){
                if(info.getInType().equals("4") || info.getInType().equals("5")
                        ){
                    JSONObject signJA = new JSONObject();
                    // The in time is cut before its last colon, which drops the seconds, as in the
                    // single flow.
                    signJA.put("signedTimeStr", info.getInTime().substring(0, info.getInTime().lastIndexOf(":")));
                    signJA.put("isInOut","1");
                    list.put(signJA);

                }

                if(
                        info.getOutType().equals("4") || info.getOutType().equals("6")
                        ){
                    try {
                        JSONObject signJA = new JSONObject();
                        SimpleDateFormat formatn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        // Out times get the same one-second shift and truncation as
                        // switchSignTypeTime, so "17:59:59" is sent as "18:00".
                        Date date = formatn.parse(info.getOutTime());
                        calendar.setTime(date);
                        calendar.add(Calendar.SECOND, 1);
                        String signDateStr = formatn.format(calendar.getTime());
                        signJA.put("signedTimeStr", signDateStr.substring(0, signDateStr.lastIndexOf(":")));
                        signJA.put("isInOut", "2");
                        list.put(signJA);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            taskData.put("list",list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(PunchCardCalendarActivity.this);
        Log.d("测试考勤", taskData.toString());
        attendanceSource.sendBatchPunchCardData(taskData, new MyAttendanceSource.PunchCardCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismiss();
                showLongToast("批量补卡成功");
                // The approver is cleared after success; the next batch dialog is built fresh with
                // an empty label.
                auditUser = "";
                if(punchCardDialog != null){
                    if(punchCardDialog.isShowing()){
                        punchCardDialog.dismiss();
                    }
                }

                // Reloading the month rebuilds punchCardList and the calendar marks from the
                // server data.
                requestData();
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showLongToast(message);
            }
        });
    }

    private TextView approverDialogTv;

    /**
     * 选择日期
     *
     * @param dateStr
     */
    private boolean checkTime(String dateStr) {

        boolean checkSuccess = true;

        // An empty string changes nothing and counts as success.
        if ("".equals(dateStr)) {
            return true;
        }

        try {
            // A parsed year-month value is day 1 at midnight, which makes it directly comparable
            // with today.
            Date date = formatQuery.parse(dateStr);
            // After today means a later month than the current one, which is refused with a toast
            // and leaves the display unchanged.
            if (date.after(today)) {
                Toast.makeText(this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
                checkSuccess = false;
            } else {
                work_over_time_date.setText(formatshow.format(date));
                showDate.setTime(date);
                queryDate = dateStr;
                // An earlier month enables the next-month arrow, and the current month disables
                // it.
                if (date.before(today)) {
                    work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                    work_over_time_after.setClickable(true);
                } else {
                    work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                    work_over_time_after.setClickable(false);
                }

                //后台访问日历内容
                swtichMonth();
                requestData();
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return checkSuccess;

    }

    /**
     * 根据查询月份和 userId 后台获取数据
     */
    private void requestData() {
        // Fresh maps are created before sending, so taps made while loading find no record.
        signData = new HashMap<>();
        signMonthViewData = new HashMap<>();
        sign_parent.setVisibility(View.GONE);
        sign_out_parent.setVisibility(View.GONE);

        //批量补卡数据
        punchCardList = new ArrayList<>();

        // punchCardList was also replaced above, so the batch action never uses records from a
        // previously displayed month.
        JSONObject taskData = new JSONObject();
        try {
            taskData.put("queryDate", queryDate);
            taskData.put("userId", SharedPrefUtil.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialog.show(this);
        Log.d("测试考勤", taskData.toString());
        attendanceSource.sendMyAttendanceData2(taskData, new MyAttendanceSource.MyAttendanceSourceCallback() {
            @Override
            public void onSuccess(List<MyAttendanceInfo> data) {
                LoadingDialog.dismiss();
                for (MyAttendanceInfo info : data) {
                    // Every record is stored for taps, including codes 8 and 9, which are left out
                    // of the marks and the batch list below.
                    signData.put(info.getEvenyDay(), info);

                    if (info.getInType().equals("8") || info.getInType().equals("9")) {
                        continue;
                    }

                    // Only missing punches (in 4 or 5, out 4 or 6) go into the batch list; late or
                    // early records do not.
                    if(
                            info.getInType().equals("4") || info.getInType().equals("5")
                                    || info.getOutType().equals("4") || info.getOutType().equals("6")
                      ){
                        punchCardList.add(info);
                    }

                    // Each day's mark combines both codes, for example "1_6" for a normal sign-in
                    // with a missing sign-out.
                    signMonthViewData.put(info.getEvenyDay(), info.getInType() + "_" + info.getOutType());
                }
                //进行视图更新
                monthView.setSignDate(signMonthViewData);
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showShortToast(message);
            }
        });
    }

}
