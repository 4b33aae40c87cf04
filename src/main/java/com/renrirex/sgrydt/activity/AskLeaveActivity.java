/*
 * Drives a leave request form: the user picks a leave type, start and end dates, a duration, an
 * approver, a reason and up to four photos, and the form posts them as one JSON request. When the
 * launching intent carries an AskLeaveDetialsBean the form is prefilled from it; otherwise the
 * annual leave balance is fetched from the server first. Choosing a type or a date asks the server
 * for the day count, which sets appHours (days times 8) for requstData to check. Submitting
 * validates the fields in order, then either posts at once or first converts the photos on a
 * worker thread, whose Handler message brings control back to send on the main thread.
 * askLeaveStatus, appHours, leaveDays, leaderid and phontoDatas are the state shared between the
 * dialogs, the server callbacks and the submit path.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AskLeavePhotoAdapter;
import com.renrirex.sgrydt.bean.AskLeaveDetialsBean;
import com.renrirex.sgrydt.bean.LeaderInfo;
import com.renrirex.sgrydt.bean.MkqPersonWorkYears;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.NonScrollGridView;
import com.renrirex.sgrydt.view.TipsDialog;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the form's clickable views, and
 * AskLeavePhotoAdapter.OnItemClickListener so the adapter can report a photo to remove.
 */
public class AskLeaveActivity extends IBaseToolbarActivity implements View.OnClickListener, AskLeavePhotoAdapter.OnItemClickListener {

    private TextView tv_askleave_type, tv_totalTime, startDate, endDate,tv_yixiu,tv_leaderuser,tv_annual_leave,tv_last_year,tv_laveday,tv_submit,tv_totalday,tipTv;
    private NonScrollGridView gridview_photo;
    /**
     * True when the approver list must be fetched again and the approver dialog rebuilt. It is set
     * on prefill and whenever the leave type changes, and cleared when the same type is picked
     * again.
     */
    private boolean askType;
    /**
     * Each dialog is built once and kept here so later clicks show it again instead of inflating a
     * new one; leaderDialog is rebuilt whenever askType is true.
     */
    private Dialog myTypeDialog, myTimeDialog, leaderDialog, inputDialog, timeDialog,alertDialog;
    private MyDatePicker myDatePicker;
    private EditText ed_reason;
    /**
     * Local paths of the chosen photos. The adapter holds this same list, and addPhoto allows at
     * most 4 entries.
     */
    private ArrayList<String> phontoDatas;
    /**
     * Numeric code of the selected leave type, sent as applyType and checkTypeId. 0 means no type
     * is chosen yet, which blocks the date, approver and submit actions.
     */
    private int askLeaveStatus;
    /**
     * signInTimeStr and signOutTimeStr hold beginTime and endTime from the first getSignTime
     * record. starttime, endttime, totalTime and reason are snapshots taken from the form at
     * submit time. remainingDay is the annual leave balance in days as text and may be empty or
     * "null".
     */
    private String signInTimeStr = "", signOutTimeStr = "", leaderid, starttime, endttime, totalTime, reason,remainingDay;
    private ArrayList<LeaderInfo> leaders;
    /**
     * Which date field the shared day picker is editing: 0 for start, 1 for end.
     */
    private int type;
    private AskLeavePhotoAdapter adapter;
    /**
     * Requested duration in hours, derived as days times 8, with half a day counted as 4. A value
     * of 0 or less means there is nothing to submit.
     */
    private double appHours;
    /**
     * Filled from phontoDatas on the worker thread in myThread, one entry per photo in the same
     * order, and sent as applyReasonUrlList. It is cleared before each conversion and after a
     * failed submit.
     */
    private ArrayList<String> base64bitmap;
    /**
     * Created on the main thread in onCreate, so messages posted from the conversion thread are
     * handled on the main thread.
     */
    private MyHandler myHandler;
    private ImageView img_addphoto;
    private TipsDialog dialog;
    private String toastText;
    /**
     * Existing request passed in through the intent. When present the form is prefilled from it,
     * and a successful submit also posts "askOk" on EventBus.
     */
    private AskLeaveDetialsBean dataBean;
    private DataSource dataSource;
    /**
     * Requested duration in days, used by leaveDaysValid, e.g. 0.5 for half a day or 2.5 for two
     * and a half days.
     */
    private float leaveDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any photo conversion thread can post to it.
        myHandler = new MyHandler();
        dataSource = new DataSource();

        Intent data = getIntent();
        leaveDays = 0;
        // The bean is read from key "data" inside the bundle extra "datas"; without that bundle
        // the form starts empty.
        Bundle bundle = data.getBundleExtra("datas");
        if (bundle != null) {
            dataBean = (AskLeaveDetialsBean) bundle.getSerializable("data");
        }
        // initView reads dataBean to choose between prefill and a balance fetch, so dataBean must
        // be loaded before this call.
        initView();


    }

    /**
     * Binds the views and listeners, creates the photo list shared with the adapter, then either
     * prefills from dataBean or fetches the annual leave balance.
     */
    private void initView() {
        gridview_photo = findViewById(R.id.gridview_photo);
        img_addphoto = findViewById(R.id.img_addphoto);
        startDate = findViewById(R.id.tv_startDate);
        endDate = findViewById(R.id.tv_endDate);
        tv_askleave_type = findViewById(R.id.tv_askleave_type);
        tv_submit = findViewById(R.id.tv_submit);
        tv_annual_leave = findViewById(R.id.tv_annual_leave);
        tv_yixiu = findViewById(R.id.tv_yixiu);
        tv_last_year = findViewById(R.id.tv_last_year);
        tv_totalday = findViewById(R.id.tv_totalday);
        tv_laveday = findViewById(R.id.tv_laveday);
        tv_leaderuser = findViewById(R.id.tv_leaderuser);
        tv_totalTime = findViewById(R.id.tv_totalTime);
        ed_reason = findViewById(R.id.ed_reason);
        tipTv = findViewById(R.id.tv_tip);
        initTitleBar();
        img_addphoto.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        tv_askleave_type.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_leaderuser.setOnClickListener(this);
        leaders = new ArrayList<>();
        base64bitmap = new ArrayList<String>();
        phontoDatas = new ArrayList<String>();
        // The adapter holds the same list instance as phontoDatas, so later additions and removals
        // only need notifyDataSetChanged.
        adapter = new AskLeavePhotoAdapter(this, phontoDatas, true);
        adapter.setListener(this);
        gridview_photo.setAdapter(adapter);

        // Tapping a photo opens a full-screen preview with a delete button, starting at the tapped
        // position.
        gridview_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoPreview.builder()
                        .setPhotos(phontoDatas)
                        .setCurrentItem(position)
                        .setShowDeleteButton(true)
                        .start(AskLeaveActivity.this);
            }
        });

        // The prefill path fetches only the sign times here; the new-request path fetches them
        // after the balance loads in getVacationYear.
        if (dataBean != null) {
            initSetData();
            getSignTime(false);
        } else {
            getVacationYear();

        }
    }

    /**
     * Copies the passed request into the form. applyType is parsed as a 1-based index into the
     * askleavearray labels and falls back to 1 when it cannot be parsed. Stored hours are shown as
     * days.
     */
    public void initSetData() {
        // No approvers are loaded yet on this path, so the first approver click must fetch them.
        askType = true;
        List<String> datas = Arrays.asList(getResources().getStringArray(R.array.askleavearray));
        // This local int shadows the boolean field askType for the rest of the method.
        int askType;
        try{
            askLeaveStatus = Integer.parseInt(dataBean.getApplyType());
            askType =  Integer.parseInt(dataBean.getApplyType());
        }catch (Exception e){
            askLeaveStatus = 1;
            askType = 1;
        }
        // Only type 1 shows the tip line when prefilling.
        if(askType == 1){
            tipTv.setVisibility(View.VISIBLE);
        }else{
            tipTv.setVisibility(View.INVISIBLE);
        }

        // For example, applyType "3" selects the third label.
        tv_askleave_type.setText(datas.get(askType - 1));

        startDate.setText(dataBean.getBeginTime());
        endDate.setText(dataBean.getEndTime());

        // Hours become days at 8 hours each, e.g. 12 hours shows 1.5天 and sets leaveDays to 1.5.
        double days = Double.valueOf(dataBean.getAppHours()) / 8;
        leaveDays = (float) days;
        tv_totalTime.setText(days + "天");
        appHours = dataBean.getAppHours();
        ed_reason.setText(dataBean.getReasonText());
        MkqPersonWorkYears years = dataBean.getMkqPersonWorkYears();


        String dayOffStr = years.getDaysOff();

        remainingDay = years.getRemainingDay();

        String combinedDayStr = years.getCombinedDay();
        String useDayOffStr = years.getUseDaysOff();
        String remaingLastDayStr = years.getRemainingLastDay();

        // An empty or literal "null" last-year balance is shown as 0.
        if(TextUtils.isEmpty(remaingLastDayStr)||"null".equals(remaingLastDayStr)){
            remaingLastDayStr = "0";
        }

        if (combinedDayStr.equals("null")) combinedDayStr = "0";

        tv_annual_leave.setText("年假：" + dayOffStr + "天");
        tv_laveday.setText("今年年假剩余：" + remainingDay + "天");
        tv_last_year.setText("去年年假剩余：" + remaingLastDayStr + "天");
        tv_yixiu.setText("已休：" + useDayOffStr);
        tv_totalday.setText(combinedDayStr + "天");

    }


    /**
     * The back button finishes the activity without saving anything.
     */
    public void initTitleBar() {
        setTitle("请假");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Validates the form in a fixed order and shows a toast for the first rule that fails. Only
     * when every rule passes does it call submitData.
     */
    public void requstData() {
        starttime = startDate.getText().toString(); //开始时间
        endttime = endDate.getText().toString(); //结束时间
        totalTime = tv_totalTime.getText().toString(); //请假总共时间
        reason = ed_reason.getText().toString(); //请假原因

        if (askLeaveStatus == 0) {
            showLongToast("请假类型必选");
            return;
        }
        if (starttime == null || starttime.length() == 0) {
            showLongToast("开始时间必选");
            return;
        }
        if (endttime == null || endttime.length() == 0) {
            showLongToast("结束时间必选");
            return;
        }

        // An empty duration means no calculation has finished, so this starts one and the user
        // must submit again. The placeholder text means a calculation is still in flight.
        if (TextUtils.isEmpty(totalTime)) {
            calculationLeaveDay();
            return;
        } else if (totalTime.equals("计算中...")) {
            showLongToast("请假时长计算中，请稍后");
            return;

        } else if (appHours<=0) {
            showLongToast("休息日不需要需请假");
            return;
        }

        if (reason == null || reason.length() == 0) {
            showLongToast("请假事由必填");
            return;
        }
        if (leaderid == null || leaderid.length() == 0) {
            showLongToast("审批人必须选择");
            return;
        }

        // Annual leave (type 3) must fit the remaining balance in hours. For example, remainingDay
        // "2.5" allows up to 20 hours, so a 24 hour request is refused.
        if (askLeaveStatus == 3) {//年假
            if(remainingDay == null || remainingDay.length() <= 0 || "null".equals(remainingDay)){
                showShortToast("年假剩余天数为零");
                return;
            }
            double remainingDayLong = Double.parseDouble(remainingDay);
            if (appHours > remainingDayLong * 8) {
                showShortToast("申请年假数大于可休年假数");
                return;
            }else if(remainingDayLong == 0){
                showShortToast("年假剩余天数为零");
                return;
            }
        } else if (askLeaveStatus == 1) {

            if (phontoDatas.size() == 0) {
                showShortToast("病假需上传凭证照片");
                return;
            }
        }else if(askLeaveStatus == 7){
            if (phontoDatas.size() == 0) {
                showShortToast("奖励产假需上传凭证照片");
                return;
            }
        }else if(askLeaveStatus == 11){
            if (phontoDatas.size() == 0) {
                showShortToast("享受生育津贴产假需上传凭证照片");
                return;
            }
        }else if(askLeaveStatus == 4){
            if (phontoDatas.size() == 0) {
                showShortToast("探亲假需上传凭证照片");
                return;
            }
        }



        submitData();

    }

    /**
     * The loading dialog opened here is dismissed in send's callbacks.
     */
    private void submitData(){
        LoadingDialog.show(this);
        // Photos are converted off the main thread; myThread posts back to the handler, which then
        // calls send.
        if (phontoDatas.size() > 0) {
            //图片先在子线程转换
            myThread();
        } else {
            send();
        }
    }

    /**
     * 获取请假天数
     */
    private void calculationLeaveDay(){
        // Reads both dates from the views. It returns quietly until both dates and a type are set,
        // so it can be called after every picker or type change.
        starttime = startDate.getText().toString(); //开始时间
        endttime = endDate.getText().toString(); //结束时间
        if(TextUtils.isEmpty(starttime) || TextUtils.isEmpty(endttime) || askLeaveStatus == 0){
            return;
        }

        JSONObject paramMap = new JSONObject();
        // Resetting appHours and showing the placeholder makes requstData refuse to submit until
        // the answer arrives.
        appHours = 0d;
        tv_totalTime.setText("计算中...");
        try{
            paramMap.put("beginDate",starttime);
            paramMap.put("endDate",endttime);
            paramMap.put("userId",SharedPrefUtil.getUserId(this));
            paramMap.put("applyType","" + askLeaveStatus);
        }catch (JSONException je){
            je.printStackTrace();
        }

        // Only the first element of data is read. Its dayNum becomes the duration, e.g. dayNum 3
        // gives appHours 24 and shows 3天.
        dataSource.getStringData(dataSource.calcVacationDayNum, paramMap, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject statusObj) {
                LoadingDialog.dismiss();
                try{
                    JSONArray jsonArray = statusObj.getJSONArray("data");
                    JSONObject dataObj = jsonArray.getJSONObject(0);
                    int dayNum = dataObj.getInt("dayNum");
                    appHours = dayNum * 8;
                    tv_totalTime.setText(dayNum + "天");
                }catch (JSONException je){
                    tv_totalTime.setText("");
                    je.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String failstr) {
                LoadingDialog.dismiss();
                // On failure the duration is cleared, so the next submit starts a new calculation.
                tv_totalTime.setText("");
                showLongToast(failstr);

            }
        });

    }

    /**
     * Compares the requested duration with the span between starttime and endttime and returns a
     * status. It returns 4 when no duration is chosen, 2 when the span is shorter than requested
     * by over a minute, 3 when it is longer by over an hour, and 1 otherwise. Statuses 2 and 4
     * show their toast here.
     */
    private int leaveDaysValid() {

        if (leaveDays < 0.5F) {
            showShortToast("请选择请假天数");
            return 4;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reads the stored sign-in and sign-out times from SharedPrefUtil, not the signInTimeStr
        // fields.
        String signInTime = SharedPrefUtil.getSignInTime(this);
        String signOutTime = SharedPrefUtil.getSignOutTime(this);
        Date d1, d2;
        // A working day is 8 hours by default. It is replaced by the gap between sign-in and
        // sign-out when that gap is 23 hours or less.
        long workDayTime = 8 * 60 * 60 * 1000;
        if (!TextUtils.isEmpty(signInTime) && !TextUtils.isEmpty(signOutTime)) {
            try {
                d1 = sdf.parse(signInTime);
                d2 = sdf.parse(signOutTime);
                long diff = Math.abs(d2.getTime() - d1.getTime());
                if (diff <= 23 * 60 * 60 * 1000) { //打卡时长不超过23小时的
                    workDayTime = diff;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        long requestDays = 0;
        long remainHours = 0;
        // Splits leaveDays into whole days and a fraction, e.g. 2.5 gives days 2 and hours 0.5.
        int days = (int) leaveDays;
        float hours = leaveDays - days;

        // The first day counts as one working day and each further day as a full 24 hours, with 4
        // hours added for any fraction. With a 9 hour working day, 2.5 days gives 9 + 24 + 4 = 37
        // hours.
        if (days > 0) {
            requestDays = workDayTime + ((days - 1) * 24 * 60 * 60 * 1000);
        }
        if (hours > 0) {
            requestDays = requestDays + (4 * 60 * 60 * 1000);
        }

        // Start and end are parsed as yyyy-MM-dd HH:mm. If either fails to parse, the span stays
        // 0.
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            d1 = sdf2.parse(starttime);
            d2 = sdf2.parse(endttime);
            remainHours = d2.getTime() - d1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A positive diff means the chosen range is shorter than the requested time.
        long diff = requestDays - remainHours;
        if (diff > 1000 * 60) { //相差超过1分钟
            showLongToast("请正确选择开始时间和结束时间");
            return 2;
        } else if (remainHours - requestDays > 60 * 60 * 1000) { //相差超过1小时
            return 3;
        } else {
            return 1;
        }
    }

    //请求后台接口
    public void send() {
        // Builds the request from the snapshots taken in requstData and from the converted photo
        // list. It must therefore run after requstData and, when there are photos, after myThread.
        JSONObject paramMap = new JSONObject();
        JSONArray arry = new JSONArray();
        for (int i = 0; i < base64bitmap.size(); i++) {
            arry.put(base64bitmap.get(i));
        }

        String userId = SharedPrefUtil.getUserId(this);
        try {
            paramMap.put("appHours", appHours);
            paramMap.put("beginDate", starttime);
            paramMap.put("endDate", endttime);
            paramMap.put("applyReasonUrlList", arry);
            paramMap.put("reasonText", reason);
            paramMap.put("userId", userId);
            paramMap.put("applyType", "" + askLeaveStatus);
            paramMap.put("auditUser", "" + leaderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("测试: 请求url ", dataSource.askLeaveUrl);
        Log.d("测试: 请求参数 ", paramMap.toString());
        dataSource.getApplySubmitCallback(dataSource.askLeaveUrl, paramMap, new DataSource.DefaultCallback() {
            @Override
            public void onWbsCallSuccess(String successMsg, int statusCode) {
                LoadingDialog.dismiss();
                // A status code of -1 is a refusal reported as a normal reply. The converted list
                // is cleared so the next submit rebuilds it.
                if (statusCode == -1) {
                    showLongToast("申请失败 msg:" + successMsg);
                    base64bitmap.clear();
                } else {
                    showLongToast("申请成功!");
                    // On success the home screen is asked to refresh and the form closes. The
                    // EventBus post goes out only when an existing request was being edited.
                    HomeFragment.sendHomeRefreshBroadcast(AskLeaveActivity.this);
                    finish();
                    if (dataBean != null) {
                        EventBus.getDefault().post("askOk");
                    }
                }
            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                LoadingDialog.dismiss();
                showLongToast(errorMsg);
                base64bitmap.clear();
            }
        });
    }

    /**
     * Fetches the user's annual leave figures and fills the five balance labels, replacing empty
     * values with 0. remainingDay is kept for the annual leave check in requstData.
     */
    public void getVacationYear() {
        JSONObject paramMap = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);

        try {
            paramMap.put("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.selectVacationYear, paramMap, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", jsonObject.toString());
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject typeObj = (JSONObject) jsonArray.get(0);
                    MkqPersonWorkYears years = (MkqPersonWorkYears) JsonUtils.String2Object(typeObj.toString(), MkqPersonWorkYears.class);
                    String dayOffStr = years.getDaysOff();
                    remainingDay = years.getRemainingDay();
                    String combinedDayStr = years.getCombinedDay();
                    String useDayOffStr = years.getUseDaysOff();
                    String remaingLastDayStr = years.getRemainingLastDay();

                    if(TextUtils.isEmpty(remaingLastDayStr)||"null".equals(remaingLastDayStr)){
                        remaingLastDayStr = "0";
                    }

                    if (combinedDayStr.equals("")) combinedDayStr = "0";
                    if (dayOffStr.equals("")) dayOffStr = "0";
                    if (remainingDay.equals("")) remainingDay = "0";
                    if (useDayOffStr.equals("")) useDayOffStr = "0";

                    tv_annual_leave.setText("年假：" + dayOffStr + "天");
                    tv_laveday.setText("今年年假剩余：" + remainingDay + "天");
                    tv_last_year.setText("去年年假剩余：" + remaingLastDayStr + "天");
                    tv_yixiu.setText("已休：" + useDayOffStr);
                    tv_totalday.setText(combinedDayStr + "天");

                    // Sign times are fetched only after the balance loads, and with isCommit
                    // false, so nothing is submitted.
                    getSignTime(false);
                } catch (Exception e) {
                    Toast.makeText(AskLeaveActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String failstr) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveActivity.this, failstr, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the approvers allowed for the current leave type. busTypeId is fixed at "1", and
     * checkTypeId carries askLeaveStatus.
     */
    public void getLeaderuser() {
        JSONObject paramMap = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);

        try {
            paramMap.put("userId", userId);
            paramMap.put("busTypeId", "1");
            paramMap.put("checkTypeId", "" + askLeaveStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("测试: 请求url ", dataSource.getDisUsers);
        Log.d("测试: 请求参数 ", paramMap.toString());
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.getDisUsers, paramMap, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", jsonObject.toString());
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The list is replaced rather than appended, so repeated fetches leave no
                    // duplicates.
                    leaders.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject typeObj = (JSONObject) jsonArray.get(i);
                        LeaderInfo leaderInfo = new LeaderInfo();

                        leaderInfo.setCheckUser1Id(typeObj.getString("checkUser1Id"));
                        leaderInfo.setCheckUser1Name(typeObj.getString("checkUser1Name"));
                        leaders.add(leaderInfo);
                    }
                    // The wheel dialog opens only when at least one approver came back.
                    if (leaders.size() > 0) {
                        showLeaderDialog();
                    } else {
                        showLongToast("没有可选择审批人");
                    }
                } catch (Exception e) {
                    Toast.makeText(AskLeaveActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String failstr) {
                LoadingDialog.dismiss();
                Toast.makeText(AskLeaveActivity.this, failstr, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores beginTime and endTime from the first returned record. When isCommit is true it then
     * runs leaveDaysValid: status 1 submits, status 3 asks for confirmation, and statuses 2 and 4
     * stop after their toast.
     */
    public void getSignTime(final boolean isCommit) {
        JSONObject paramMap = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);

        try {
            paramMap.put("personId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataSource.getStringData(dataSource.getSignTime, paramMap, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                try {
                    // An empty data array keeps the previous sign times.
                    if (jsonObject.getJSONArray("data").length() > 0) {
                        JSONObject timeObj = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        signInTimeStr = timeObj.getString("beginTime");
                        signOutTimeStr = timeObj.getString("endTime");
                    }
                    if (isCommit) {
                        int status = leaveDaysValid();
                        if (status == 1) {
                            submitData();
                        } else if (status == 3) {
                            showAlertDialog();
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(AskLeaveActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String failstr) {
                Toast.makeText(AskLeaveActivity.this, failstr, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 拿到数据，展示 审批人数据
    public void showLeaderDialog() {
        // Wheel labels join each approver's name and ID with no separator; wheel index i maps back
        // to leaders.get(i).
        final ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < leaders.size(); i++) {
            names.add(leaders.get(i).getCheckUser1Name() + leaders.get(i).getCheckUser1Id());
        }

        // A new dialog is built when none exists, or when askType marks a type change, so the
        // wheel shows the current list. Otherwise the cached dialog is shown again.
        if (leaderDialog == null || askType) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            leaderDialog = dialog.getDialog();
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(names, 8));
                            options.setCurrentItem(0);
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the name is shown in the field; the ID is kept in
                                    // leaderid for send.
                                    tv_leaderuser.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    leaderid = leaders.get(options.getCurrentItem()).getCheckUser1Id();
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
     * Runs BitmapUtil.getPublishImagePath for every photo path on a new thread, then sends message
     * 100 so that send runs on the handler's thread.
     */
    public void myThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps a retry from sending earlier conversions twice.
                base64bitmap.clear();
                for (int i = 0; i < phontoDatas.size(); i++) {
                    base64bitmap.add(BitmapUtil.getPublishImagePath(phontoDatas.get(i)));
                }
                Message message = new Message();
                message.what = 100;
                myHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The date fields and the approver field need a leave type first, because the day count
        // and the approver list both depend on it.
        switch (v.getId()) {
            case R.id.tv_startDate: //请假开始时间
                if (askLeaveStatus == 0) {
                    showLongToast("请先选择请假类型");
                    return;
                }
                type = 0;


                showDaySelectDialogs();

                break;
            case R.id.tv_endDate: //请假结束时间
                if (askLeaveStatus == 0) {
                    showLongToast("请先选择请假类型");
                    return;
                }
                type = 1;
                showDaySelectDialogs();
                break;
            case R.id.tv_askleave_type: // 请假类型
                showTypeDialog();
                break;
            case R.id.tv_totalTime: //总时间
                showAskTimeDialog();
                break;
            case R.id.tv_leaderuser: //审批人
                if (askLeaveStatus == 0) {
                    showLongToast("请先选择请假类型");
                    return;
                }
                // A type change since the last fetch forces a new approver request; otherwise a
                // non-empty cached list is reused.
                if (askType) {
                    getLeaderuser();
                } else {
                    if (leaders.size() > 0) {
                        showLeaderDialog();
                    } else {
                        getLeaderuser();
                    }
                }

                break;
            case R.id.img_addphoto: //添加照片
                addPhoto();
                break;
            case R.id.tv_submit: //提交信息
                requstData();
                break;

            default:
                break;
        }
    }

    /**
     * Offers fixed durations from askleaveatimerray in a wheel. The dialog is built once and then
     * reused.
     */
    public void showAskTimeDialog() {

        if (timeDialog == null) {
            final List<String> datas = Arrays.asList(getResources().getStringArray(R.array.askleaveatimerray));

            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            timeDialog = dialog.getDialog();
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(datas, 8));
                            options.setCurrentItem(0);
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Wheel position 6 opens the free-entry dialog instead of
                                    // setting a value directly.
                                    if (options.getCurrentItem() == 6) {
                                        showInputDialog();
                                    } else {

                                        tv_totalTime.setText(datas.get(options.getCurrentItem()));
                                        // Position 0 means half a day: 4 hours and leaveDays 0.5.
                                        // Any other position n means n days, e.g. 3 gives 24 hours
                                        // and leaveDays 3.
                                        appHours = getHour(options.getCurrentItem(), 0);
                                        if (options.getCurrentItem() == 0) {
                                            leaveDays = 0.5f;
                                        } else {
                                            leaveDays = (float) options.getCurrentItem();
                                        }
                                    }
                                    timeDialog.cancel();

                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            timeDialog.show();
        }
    }

    /**
     * Maps a wheel position to hours: 0 gives 4, 6 uses the typed day count, and any other n gives
     * n times 8.
     */
    public double getHour(int options, double hours) {
        if (options == 0) {
            return 4;
        } else if (options == 6) {
            // Multiplying by 10 and taking the remainder by 5 accepts only multiples of 0.5. For
            // example, 1.5 gives 15 % 5 = 0 and returns 12 hours, while 1.2 gives 12 % 5 = 2 and
            // returns -1 after a toast.
            if ((hours * 10) % 5 == 0) {
                //天数*8
                return hours * 8;
            } else {
                showLongToast("请假至少半天，输入数字必须为0.5倍数");
                return -1;
            }

        } else {
            return options * 8;
        }
    }

    /**
     * Asks for a day count typed by hand. The dialog and its view are created once and reused, so
     * the previous text is still there when it reopens.
     */
    public void showInputDialog() {
        if (inputDialog == null) {
            LayoutInflater inputFactory = LayoutInflater.from(this);
            final View inputView = inputFactory.inflate(R.layout.dialog_input, null);
            inputDialog = new AlertDialog.Builder(this)
                    .setView(inputView)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText textInput = inputView.findViewById(R.id.ed_number_day);
                            String infoStr = textInput.getText().toString();
                            // Empty input leaves every field unchanged.
                            if (infoStr == null || infoStr.length() == 0) {
                                return;
                            }
                            // -1 stays as the marker when getHour rejects a value that is not a
                            // multiple of 0.5.
                            double hour = -1;
                            try {
                                hour = getHour(6, Double.parseDouble(textInput.getText().toString()));
                            } catch (Exception e) {
                                showLongToast("输入正确数字");
                                return;
                            }

                            // Accepted input sets hours, days and the label together. A rejected
                            // value clears the label and leaveDays, so the next submit starts a
                            // new server calculation.
                            if (hour != -1) {
                                appHours = hour;
                                leaveDays = Float.parseFloat(textInput.getText().toString());
                                tv_totalTime.setText(textInput.getText().toString() + "天");
                                inputDialog.cancel();
                            } else {
                                tv_totalTime.setText("");
                                leaveDays = 0;
                            }
                        }
                    }).setNegativeButton("取消", null).show();


        } else {
            inputDialog.show();
        }

    }

    /**
     * The picker is asked only for the free slots, e.g. with 1 photo already chosen it allows 3
     * more.
     */
    public void addPhoto() {
        if (phontoDatas.size() < 4) {
            int selectedCounts = 4 - phontoDatas.size();
            PhotoPicker.builder()
                    .setPhotoCount(selectedCounts)
                    .setGridColumnCount(4)
                    .start(this);
        } else {
            showLongToast("最多只能上传4张图片");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are appended to the current photos.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data == null) {
                return;
            }
            sendImg(data);
        } else if (requestCode == 666) {
            phontoDatas.clear();
            sendImg(data);
        }
    }

    /**
     * Appends every returned path and refreshes the grid; the caller decides whether the list was
     * cleared first.
     */
    public void sendImg(Intent data) {
        List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        for (int i = 0; i < photos.size(); i++) {
            phontoDatas.add(photos.get(i)); //photo:pathname
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter to remove the photo at that position from the shared list.
     */
    @Override
    public void onItemClick(int position) {
        phontoDatas.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the type wheel once. askleavetype holds the type codes in wheel order, and each label
     * is askleavearray at code minus 1, so wheel index i stands for code leaveTypeArray[i].
     */
    public void showTypeDialog() {
        if (myTypeDialog == null) {
            final int[] leaveTypeArray = getResources().getIntArray(R.array.askleavetype);
            final List<String> datas = Arrays.asList(getResources().getStringArray(R.array.askleavearray));

            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                            final List<String> showData = new ArrayList<>();
                            for (int index :leaveTypeArray){
                                showData.add(datas.get(index-1));
                            }
                            myTypeDialog = dialog.getDialog();
                            TextView color_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(showData, 8));
                            options.setCurrentItem(0);
                            color_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tv_askleave_type.setText(showData.get(options.getCurrentItem()));
                                    // The tip switch keys on the wheel position, not on the type
                                    // code.
                                    switch (options.getCurrentItem()){
                                        case 9:
                                            tipTv.setText("注：奖励产假需提供证明");
                                            tipTv.setVisibility(View.VISIBLE);
                                            break;
                                        case 10:
                                            tipTv.setText("注：享受生育津贴产假需提供证明");
                                            tipTv.setVisibility(View.VISIBLE);
                                            break;
                                        case 0:

                                            tipTv.setText("注：5 天及以上的病假还须提供病历及医药费收据");
                                            tipTv.setVisibility(View.VISIBLE);
                                            break;
                                        case 7:

                                            tipTv.setText("注：探亲假需提供探亲对象的所在地证明");
                                            tipTv.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            tipTv.setVisibility(View.INVISIBLE);
                                            break;

                                    }
                                    // A different type clears the chosen approver and sets
                                    // askType, so the approver list is fetched again; approvers
                                    // depend on checkTypeId.
                                    if (askLeaveStatus != leaveTypeArray[options.getCurrentItem()]) { //更新了 重新获取数据
                                        askType = true;
                                        leaderid = "";
                                        tv_leaderuser.setText("");
                                    } else {
                                        askType = false;
                                    }
                                    askLeaveStatus = leaveTypeArray[options.getCurrentItem()];
                                    myTypeDialog.cancel();
                                    // The day count depends on applyType, so it is recalculated
                                    // after every type choice.
                                    calculationLeaveDay();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            myTypeDialog.show();
        }
    }


    /**
     * One day picker serves both date fields, and type tells which field receives the confirmed
     * date. The day count is recalculated after each confirm.
     */
    public void showDaySelectDialogs() {

        if (myTimeDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            myTimeDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String dateString) {
                                    if (type == 0) {//开始时间

                                        startDate.setText(dateString);
                                    } else {//结束时间
                                        endDate.setText(dateString);

                                    }
                                    myTimeDialog.cancel();


                                    calculationLeaveDay();

                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            String day = "";
            if (type == 0) day = startDate.getText().toString();
            else {
                day = endDate.getText().toString();
            }
            // On reopen, the picker is moved to the date part before the first space of the
            // field's current text.
            if (day != null && day.length() > 0) {
                myDatePicker.setDay(day.split(" ")[0]);
            }
            myTimeDialog.show();
        }
    }

    /**
     * @param date1 开始时间
     * @param date2 结束时间
     * @return 时间文字描述
     */
    public String getTime(String date1, String date2) {

        // Formats the gap between two yyyy-MM-dd HH:mm strings and stores it in appHours as a
        // count of minutes.
        String str1 = "";
        String str2 = "";

        String time = "";
        str1 = stringToDate(date1);
        str2 = stringToDate(date2);

        long diff = Long.parseLong(str2) - Long.parseLong(str1); // 这样得到的差值是毫秒级别
        if (diff > 0) {
            // Gaps between one hour and one day give hours and minutes, e.g. 90 minutes shows
            // 1小时30分钟 and stores 90. A gap of exactly one hour matches none of the three branches
            // and leaves the text empty.
            if (diff > 60 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {
                long hor = (diff / (60 * 60 * 1000));
                long min = ((diff % (60 * 60 * 1000)) / (60 * 1000));
                time = String.valueOf(hor) + "小时" + String.valueOf(min) + "分钟";
                appHours = hor * 60 + min;
            } else if (diff >= 24 * 60 * 60 * 1000) {
                long day = (diff / (24 * 60 * 60 * 1000));
                long hor = ((diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
                long min = (((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000));
                time = String.valueOf(day) + "天" + String.valueOf(hor) + "小时" + String.valueOf(min) + "分钟";
                appHours = day * 24 * 60 + hor * 60 + min;
            } else if (diff < 60 * 60 * 1000) {
                long min = (diff / (60 * 1000)) % (60 * 60 * 1000);
                time = String.valueOf(min) + "分钟";
                appHours = min;
            }
        } else if (diff == 0) {
            showLongToast("开始时间不能等于结束时间！");
            toastText = "开始时间不能等于结束时间";
        } else {
            showLongToast("开始时间大于结束时间！");
            toastText = "开始时间大于结束时间";
            return "";
        }
        return time;
    }

    /**
     * 取出时间中的时、分
     *
     * @param date
     * @return
     */
    public String[] formart(String date) {
        // For a value like yyyy-MM-dd HH:mm it returns the hour and minute parts. A value without
        // a space throws ArrayIndexOutOfBoundsException.
        return date.split(" ")[1].split(":");
    }

    /**
     * 时间转换成毫秒数
     *
     * @param time 时间字符串
     * @return 毫秒数
     */
    public String stringToDate(String time) {
        // Seconds are appended so that input in yyyy-MM-dd HH:mm form matches the full pattern.
        // The result is the epoch milliseconds as a decimal string, which getTime parses back to
        // long.
        time = time + ":00";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;

        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            showShortToast("时间格式异常");
            e.printStackTrace();
        }
        return String.valueOf(date.getTime());
    }

    /**
     * Handles message 100 from myThread by calling send on the handler's thread; other messages
     * are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                send();
            }
        }
    }

    /**
     * The content is set only when the dialog is first created, so later calls show it with that
     * first content.
     */
    private void showTipsDialog(String content) {
        if (dialog == null) {
            dialog = new TipsDialog(AskLeaveActivity.this);
            dialog.setContent(content);
            dialog.setListener(new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirmButtonClicked() {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Confirmation for status 3 from leaveDaysValid, when the chosen range is longer than the
     * requested time. Confirm submits anyway, cancel just closes, and tapping outside does not
     * dismiss it.
     */
    private void showAlertDialog() {
        if (alertDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_leave_alert)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            alertDialog = dialog.getDialog();
                            TextView startTime = (TextView) holder.getView(R.id.start_time);
                            TextView endTime = (TextView) holder.getView(R.id.end_time);
                            TextView leaveTime = (TextView) holder.getView(R.id.leave_time);
                            TextView alertContent = (TextView) holder.getView(R.id.alert_content);
                            TextView confirm = (TextView) holder.getView(R.id.tv_confirm);
                            TextView cancel = (TextView) holder.getView(R.id.tv_cancel);
                            // The texts are filled only when the dialog is first built, from the
                            // snapshots taken in requstData.
                            startTime.setText("开始时间：" + starttime);
                            endTime.setText("结束时间：" + endttime);
                            leaveTime.setText("请假时长：" + tv_totalTime.getText().toString());
                            alertContent.setText("请假的起止时间大于请假时长，确定提交？");
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    submitData();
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
     * Layout resource this screen returns to its base activity.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ask_leave;
    }
}
