/*
 * Collects an overtime application and submits it to the server. Start and end times come from one
 * shared bottom date picker, and each pick recomputes the duration through getTime, which renders
 * it as text and stores it in minutes in appHours. The overtime type and the approver are chosen
 * from wheel dialogs; the approver list is fetched from the server on first use and cached in
 * leaders. When launched with a "datas" bundle holding an existing record, the form is prefilled,
 * and a successful submit also posts a "workOverTimeOk" event before the screen closes.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.LeaderInfo;
import com.renrirex.sgrydt.bean.WorkOverTimeDetilsBean;
import com.renrirex.sgrydt.datasource.DataSource;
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
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOverTimeActivity extends IBaseToolbarActivity implements View.OnClickListener{
    private TextView startDate,endDate,tv_leaderuser,tv_overtime_calculate,tv_submit,tv_isholidays,ed_totalTime;;
    private EditText ed_reason;
    private MyDatePicker myDatePicker;
    /**
     * Tells the shared date picker which field its confirmed time goes to: 0 writes the start
     * field, and any other value (set to 1 here) writes the end field.
     */
    private int type;
    /**
     * Each dialog is captured from the NiceDialog callback the first time it is built and is
     * reshown on later opens instead of being recreated.
     */
    private Dialog myDialog,leaderUserDialog,myHolidayDialog;
    private DataSource dataSource;
    /**
     * Id of the selected approver; submit stops while it is null or empty, and only confirming the
     * approver wheel sets it.
     */
    private String leaderid;
    /**
     * Approvers from the last server reply; once it is non-empty, later taps reuse it instead of
     * requesting again.
     */
    private ArrayList<LeaderInfo> leaders;
    /**
     * Record passed in for re-submission, null for a new application; it also decides whether the
     * success path posts an EventBus event.
     */
    private WorkOverTimeDetilsBean dataBean;
    private RelativeLayout rl_holiday;
    private long  appHours; //加班时长（分钟）

    /**
     * This holds the wheel index of the overtime type: 0 is 延时加班, 1 is 休息加班, 2 is 节日加班. It stays
     * -1 until the type dialog is confirmed or a record is prefilled, and it is sent as a string in
     * isHolidays.
     */
    private int worktimeType=-1;
     /**
      * Reason why the last getTime call produced an empty duration; requstData shows it when the
      * duration field is empty.
      */
     private String toastText;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_work_over_time;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource=new DataSource();
        // The record is optional: without a "datas" bundle the form starts empty.
        Bundle bundle=getIntent().getBundleExtra("datas");
        if (bundle!=null){
            dataBean=(WorkOverTimeDetilsBean)bundle.getSerializable("data");
        }
        // initView must run after the record is read, because it prefills from dataBean.
        initView();
    }
    private void initView(){
        initTitleBar();

        startDate=(TextView) findViewById(R.id.tv_startDate);
        endDate=(TextView)findViewById(R.id.tv_endDate);
        tv_leaderuser=(TextView)findViewById(R.id.tv_leaderuser);
        tv_overtime_calculate=(TextView)findViewById(R.id.tv_overtime_calculate);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_isholidays=(TextView)findViewById(R.id.tv_isholidays);
        rl_holiday=(RelativeLayout)findViewById(R.id.rl_holiday);
        ed_totalTime=(TextView) findViewById(R.id.ed_totalTime);
        ed_reason=(EditText)findViewById(R.id.ed_reason);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        tv_leaderuser.setOnClickListener(this);
        rl_holiday.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        leaders=new ArrayList<LeaderInfo>();

        if (dataBean!=null){
            initSetData();
        }
    }

    public void initSetData(){
        startDate.setText(dataBean.getBeginTime());
        endDate.setText(dataBean.getEndTime());
        // getTime also writes appHours here, but the stored workTime assigned at the end of this
        // method replaces that value.
        ed_totalTime.setText(getTime(dataBean.getBeginTime(),dataBean.getEndTime()));

        // Any isHolidays value other than "0" or "1", null included, falls through to 节日加班 with
        // type 2.
        if ("0".equals(dataBean.getIsHolidays())){
            tv_isholidays.setText("延时加班");
            worktimeType=0;
        }else if("1".equals(dataBean.getIsHolidays())){
            tv_isholidays.setText("休息加班");
            worktimeType=1;
        }else {
            tv_isholidays.setText("节日加班");
            worktimeType=2;
        }

        ed_reason.setText(dataBean.getReasonText());
        // The accounting label is display-only; requstData sends accountingType "0" whatever is
        // shown here.
        if ("0".equals(dataBean.getAccountingType())){
            tv_overtime_calculate.setText("申请加班费");
        }else  if ("1".equals(dataBean.getAccountingType())){
            tv_overtime_calculate.setText("申请调休");
        }else {
            tv_overtime_calculate.setText("未定义");
        }
        appHours=dataBean.getWorkTime();

    }

    public void initTitleBar() {
        setTitle("加班");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取领导列表
     */
    public void getLeaderuser(){

        JSONObject object=new JSONObject();
        String userId= SharedPrefUtil.getUserId(this);
        try {
            object.put("userId",userId);
            // The request fixes both the business and check type ids at "3"; only userId varies.
            object.put("busTypeId","3");
            object.put("checkTypeId","3");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("测试: 请求url ", dataSource.getDisUsers);
        Log.d("测试: 请求参数 ", object.toString());

        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.getDisUsers, object, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject json) {
                LoadingDialog.dismiss();

                Log.d("测试 返回数据", json.toString());

                try {
                    // A missing "data" array or a missing name or id field throws JSONException
                    // and lands in the catch below, which shows a data-structure error toast
                    // instead of a list.
                    JSONArray jsonArray=json.getJSONArray("data");
                    // Clearing first keeps a repeated request from appending duplicates to the
                    // cached list.
                    leaders.clear();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject obj=(JSONObject) jsonArray.get(i);
                        LeaderInfo info=new LeaderInfo();
                        info.setCheckUser1Id(obj.getString("checkUser1Id"));
                        info.setCheckUser1Name(obj.getString("checkUser1Name"));
                        leaders.add(info);
                    }

                    // An empty array yields a no-approver toast rather than an empty wheel.
                    if (leaders.size()>0){
                        showLeaderDialog();
                    }else {
                        showLongToast("没有可选择审批人");
                    }


                } catch (Exception e) {
                    Toast.makeText(WorkOverTimeActivity.this,"数据结构错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
               Toast.makeText(WorkOverTimeActivity.this,msg,Toast.LENGTH_LONG).show();
            }
        });
    }


    public void showLeaderDialog(){

        // Each wheel entry is the name followed directly by the id with no separator, so two
        // approvers with the same name still read differently; the wheel index maps back into
        // leaders by position.
        final ArrayList<String> names=new ArrayList<>();
        for (int i=0;i<leaders.size();i++){
            names.add(leaders.get(i).getCheckUser1Name()+leaders.get(i).getCheckUser1Id());
        }

        // The wheel adapter is built from names only on the first call; later calls just reshow
        // the dialog with the list captured then.
        if (leaderUserDialog==null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
                            leaderUserDialog =dialog.getDialog();
                            TextView tv_color_confirm= (TextView) viewHolder.getView(R.id.tv_color_confirm);
                            final WheelView options= (WheelView) viewHolder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);

                            options.setAdapter(new ArrayWheelAdapter(names,8));
                            options.setCurrentItem(0);
                            tv_color_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The wheel index points into leaders, so the name shown in
                                    // the field and the id sent as auditUser come from the same
                                    // entry.
                                    tv_leaderuser.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    leaderid =leaders.get(options.getCurrentItem()).getCheckUser1Id();

                                    leaderUserDialog.cancel();
                                }
                            });

                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        }else {
            leaderUserDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_startDate:  //开始起始时间
                type=0;
                showDialogs();
                break;

            case R.id.tv_endDate:

                type=1;
                showDialogs();
                break;

            case R.id.tv_leaderuser:
                // An approver list that is already loaded skips the network round trip.
                if (leaders!=null&&leaders.size()>0){
                    showLeaderDialog();
                }else {
                    getLeaderuser();
                }

                break;

            case R.id.tv_submit:
                requstData();
                break;

            case R.id.rl_holiday:
                showHolidayDialog();
                break;
        }
    }

    /**
     * Validates the fields in a fixed order and stops at the first failure with a toast, then
     * converts both times to epoch milliseconds and posts the application.
     */
    public void requstData(){
        JSONObject object=new JSONObject();
        String sTime=startDate.getText().toString();
        String eTime=endDate.getText().toString();
        String typeHoliday=tv_isholidays.getText().toString();
        String totalTime=ed_totalTime.getText().toString();
        String reason=ed_reason.getText().toString();
        String userId=SharedPrefUtil.getUserId(this);
        if (sTime==null||sTime.length()==0){
            showLongToast("开始时间必填");
            return;
        }

        if (eTime==null||eTime.length()==0){
            showLongToast("结束时间必填");
            return;
        }

        // An empty duration means getTime rejected the interval, so the reason it saved in
        // toastText is shown.
        if (totalTime==null||totalTime.length()==0){
            showLongToast(toastText);
            return;
        }

        if (typeHoliday==null||typeHoliday.length()==0){
            showLongToast("加班类型");
            return;
        }

        if (leaderid==null||leaderid.length()==0){
            showLongToast("审批人必须选择");
            return;
        }

        if (reason==null||reason.length()==0){
            showLongToast("加班事由必填");
            return;
        }

        // Both times have already parsed once when the duration was computed, so these come back
        // as epoch-millisecond strings.
        String startData=stringToDate(sTime);
        String endData=stringToDate(eTime);


        try {
            object.put("accountingType","0");
            object.put("beginTimeString",startData);  //开始时间
            object.put("endTimeString",endData);   //结束时间
            object.put("isHolidays",""+worktimeType);//加班类型 0.延时加班 1.休息加班 2.节日加班
            object.put("reasonText",reason); //原因
            object.put("userId",userId);   //提交人员id
            // Minutes from the last accepted getTime call, or the record's stored workTime when
            // prefilled.
            object.put("workTime",appHours); //加班时长（分钟）
            object.put("auditUser",leaderid); //审批人id

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("测试",object.toString());

        LoadingDialog.show(this);

        // 提交申请
        dataSource.getApplySubmitCallback(dataSource.workOverTime, object, new DataSource.DefaultCallback() {
            @Override
            public void onWbsCallSuccess(String json, int status) {
                LoadingDialog.dismiss();
                // A status of -1 is treated as a rejection and the returned text is shown; any
                // other status counts as success.
                if (status==-1){
                    showLongToast("申请失败 msg:"+json);
                } else {
                    showLongToast("申请成功!");
                    // Only a re-submitted record posts the event; both paths refresh the home
                    // screen and close this activity.
                    if (dataBean!=null){
                        EventBus.getDefault().post("workOverTimeOk");
                    }
                    HomeFragment.sendHomeRefreshBroadcast(WorkOverTimeActivity.this);
                    WorkOverTimeActivity.this.finish();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                showShortToast(msg);
            }
        });
    }

    /**
     * 展示日期选择器
     */
    public void showDialogs(){
        // The first open builds the dialog and picker without presetting them; only later opens
        // preload the picker from the field being edited.
        if (myDialog==null){
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
                            myDialog=dialog.getDialog();
                            myDatePicker=(MyDatePicker) viewHolder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String time) {
                                    if (type==0){
                                        startDate.setText(time);
                                    }else {
                                        endDate.setText(time);
                                    }
                                    String s=startDate.getText().toString();
                                    String e=endDate.getText().toString();
                                    // The duration is recomputed only once both ends are filled,
                                    // so choosing one end alone leaves the total untouched.
                                    if (s!=null&&s.length()>0&&e!=null&&e.length()>0){
                                        ed_totalTime.setText(getTime(s,e));
                                    }
                                    Log.d("测试时间",appHours+"");

                                    myDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        }else {
            String time=null;
            if (type==0){
                time=startDate.getText().toString();
            }else {
                time=endDate.getText().toString();
            }

            // An empty field leaves the picker showing whatever it last showed.
            if (time!=null&&time.length()>0){
                String[] s= formart(time);
                // For a field ending in 18:30, formart yields hour 18 and minute 30, and the text
                // before the space is passed as the day.
                myDatePicker.setHourAndMiunte(Integer.parseInt(s[0]),Integer.parseInt(s[1]));
                myDatePicker.setDay(time.split(" ")[0]);

            }
            myDialog.show();
        }
    }

    /**
     * Returns the interval between two "yyyy-MM-dd HH:mm" strings as day/hour/minute text and
     * stores the same interval in minutes in appHours; for a bad format, or a zero or negative
     * interval, it returns "" and records the reason in toastText.
     */
    public String getTime(String startTime,String endTime){
        String res=""; //要返回的时间
        String startTimes=stringToDate(startTime); //开始时间转换为毫秒数
        String endTimes=stringToDate(endTime);//结束时间转换为毫秒数
        if (startTimes.length()==0||endTimes.length()==0){
            toastText="时间格式异常";
            return "";
        }
        // Both strings are epoch milliseconds here, so the difference is the interval in ms.
        long time=Long.parseLong(endTimes)-Long.parseLong(startTimes);
        if (time>0){   //结束时间晚于开始时间
            // From one hour up to just under a day: 9,900,000 ms gives 2 hours and 45 minutes,
            // "2小时45分钟", and appHours 165.
            if (time>=1000*60*60&&time<1000*60*60*24){   //大于1小时但小于一天
                long hour=time /(60*60*1000);
                long minu=(time % (60*60*1000))/(60*1000);

                res=String.valueOf(hour)+"小时"+String.valueOf(minu)+"分钟";
                appHours=hour*60+minu;

            }else if (time>=1000*60*60*24){  //大于等于一天
                // One day or more: 97,500,000 ms gives day 1, hour 27 − 24 = 3 and minute 1625 −
                // 1440 − 180 = 5, so "1天3小时5分钟" and appHours 1625.
                long day=time / (24*60*60*1000);
                long hour=(time/(60*60*1000)-day*24);
                long min=((time/(60*1000)-day*24*60)-hour*60);
                res=String.valueOf(day)+"天"+String.valueOf(hour)+"小时"+String.valueOf(min)+"分钟";
                appHours=day*24*60+hour*60+min;
            }else if (time<(long)1000*60*60) { //小于1小时
                long minu=time /(60*1000);
                res=String.valueOf(minu)+"分钟";
                appHours=minu;
            }
        }else if (time==0){
            showLongToast("开始时间不能等于结束时间！");
            toastText="开始时间不能等于结束时间！";
            return "";
        }else {
            showLongToast("开始时间大于结束时间！");
            toastText="开始时间大于结束时间！";
            return "";
        }
        return res;

    }

    /**
     * Takes the text after the first space and splits it on colons; a value ending in 09:05 gives
     * {"09","05"}, which parseInt reads as 9 and 5.
     */
    public String[] formart(String time){
        String s=time.split(" ")[1];
        return s.split(":");
    }

    /**
     * 加班类型选择
     */
    public void showHolidayDialog(){
        if (myHolidayDialog==null){
            // Wheel positions 0, 1 and 2 map directly to the worktimeType codes sent as
            // isHolidays.
            final List<String> datas=new ArrayList<>();
            datas.add("延时加班");
            datas.add("休息加班");
            datas.add("节日加班");

            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
                            myHolidayDialog =dialog.getDialog();
                            TextView tv_color_confirm= (TextView) viewHolder.getView(R.id.tv_color_confirm);
                            final WheelView options= (WheelView) viewHolder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);

                            options.setAdapter(new ArrayWheelAdapter(datas,8));
                            options.setCurrentItem(0);
                            tv_color_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    tv_isholidays.setText(datas.get(options.getCurrentItem()));
                                    // The wheel position doubles as the type code.
                                    worktimeType=options.getCurrentItem();
                                    myHolidayDialog.cancel();
                                }
                            });

                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        }else {
            myHolidayDialog.show();
        }
    }



    /**
     * Appends ":00" seconds so a picker value in yyyy-MM-dd HH:mm form matches the full pattern,
     * and returns epoch milliseconds as a decimal string, read in the device's default time zone;
     * on a parse failure it shows a toast, and callers check for the empty result.
     */
    public String stringToDate(String date){
        String newdate=date+":00"; //yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d=null;
        try {
            d = sdf.parse(newdate);
        } catch (ParseException e) {
            showShortToast("时间格式异常");
            e.printStackTrace();
        }
        // If parsing failed, d is still null and an empty string is returned.
        if (d==null){
            return "";
        }
        return String.valueOf(d.getTime());
    }



}
