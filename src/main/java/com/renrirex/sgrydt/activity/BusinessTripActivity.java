/*
 * Drives a screen for filling in and submitting a business-trip request, optionally prefilled from
 * a detail bean passed in the intent. Start and end dates come from a shared bottom date-picker
 * dialog, and the `type` field tells it which field to fill. After each pick, getTime turns the
 * two dates into a whole-day count, shows it and stores it in appHours. The approver list is
 * fetched from the server once and offered in a wheel dialog that sets leaderid. requstData
 * validates every field, posts a JSON body through DataSource, and on success refreshes the home
 * screen and closes.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.BusinessTripDetilBean;
import com.renrirex.sgrydt.bean.LeaderInfo;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the two date fields, the approver field and the submit button through one
 * onClick switch.
 */
public class BusinessTripActivity extends IBaseToolbarActivity implements View.OnClickListener {
    private DataSource dataSource;
    private TextView tv_leaderuser,startDate,endDate,tv_submit,ed_totalTime;
    private EditText ed_address,ed_reason;
    private ArrayList<LeaderInfo> leaders;
    /**
     * Approver id; it is set only by the approver dialog's confirm button, and submission is
     * refused while it is empty.
     */
    private String leaderid;
    /**
     * Both dialogs are stored the first time NiceDialog builds them, so later taps reshow the same
     * dialog instead of building a new one.
     */
    private Dialog  businessDialog,myTimeDialog;
    private MyDatePicker myDatePicker;
    private BusinessTripDetilBean dataBean;
    /**
     * 0 makes the date dialog write to the start field; 1 makes it write to the end field.
     */
    private int type;
    /**
     * Set only when getTime finds the end before the start; requstData shows it when the
     * total-time field is empty.
     */
    private String toastText;
    /**
     * Holds the day count from the most recent successful getTime call and is sent as-is in the
     * request body.
     */
    private long appHours;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_business_trip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource=new DataSource();
        // The bundle is absent when the screen opens for a new request, and then dataBean stays
        // null and no fields are prefilled.
        Bundle bundle = getIntent().getBundleExtra("datas");
        if(bundle!=null){
            dataBean= (BusinessTripDetilBean) bundle.getSerializable("data");

        }
        initView();

    }

    private void initView() {
        tv_leaderuser=findViewById(R.id.tv_leaderuser);
        startDate=findViewById(R.id.tv_startDate);
        endDate=findViewById(R.id.tv_endDate);
        tv_submit=findViewById(R.id.tv_submit);
        ed_address=findViewById(R.id.ed_address);
        ed_totalTime=findViewById(R.id.ed_totalTime);
        ed_reason=findViewById(R.id.ed_reason);
        initTitleBar();
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_leaderuser.setOnClickListener(this);
        // The list starts empty, so the first tap on the approver field fetches it from the
        // server.
        leaders=new ArrayList<LeaderInfo>();
        if(dataBean!=null){
            initSetData();
        }

    }

    /**
     * Copies place, dates and reason from the bean; the approver is not copied, so leaderid stays
     * null and must be picked again before submitting.
     */
    public void initSetData(){
        ed_address.setText(dataBean.getEvectionTravel());
        startDate.setText(dataBean.getBeginTime());
        endDate.setText(dataBean.getEndTime());
        //根据bean 的开始结束时间
        ed_totalTime.setText(getTime(dataBean.getBeginTime()+" 00:00:00",dataBean.getEndTime()+" 23:59:59"));
        ed_reason.setText(dataBean.getEvectionReasonText());
    }
    public void initTitleBar(){
        setTitle("出差");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and returns after the first failure with that field's
     * toast; only a fully valid form reaches the network call.
     */
    public void requstData(){
        JSONObject object=new JSONObject();
        String startTime=startDate.getText().toString();
        String endTime=endDate.getText().toString();
        String address=ed_address.getText().toString();
        String totalTime=ed_totalTime.getText().toString();
        String ed_reasonText=ed_reason.getText().toString();
        String userId= SharedPrefUtil.getUserId(this);

        if(address==null||address.length()==0){
            showLongToast("出差地点必填");
            return;
        }
        if(startTime==null||startTime.length()==0){
            showLongToast("开始时间必填");
            return;
        }
        if(endTime==null||endTime.length()==0){
            showLongToast("结束时间必填");
            return;
        }

        // The total-time field is empty after getTime rejects a reversed range, and toastText then
        // holds that message.
        if(totalTime==null||totalTime.length()==0){
            showLongToast(toastText);
            return;
        }
        if(leaderid==null||leaderid.length()==0){
            showLongToast("审批人必须选择");
            return;
        }
        if(ed_reasonText==null||ed_reasonText.length()==0){
            showLongToast("出差事由必填");
            return;
        }
        // Widens the chosen days to their first and last second, then turns both into
        // epoch-millisecond strings for the body.
        startTime=startTime+" 00:00:00";
        endTime=endTime+" 23:59:59";
        String bTime =stringToDate(startTime);
        String eTime =stringToDate(endTime);
        try {
            object.put("appHours",appHours);
            object.put("beginTimeString",bTime);
            object.put("endTimeString",eTime);
            object.put("evectionReasonText",ed_reasonText);
            object.put("evectionTravel",address);
            object.put("userId",userId);
            object.put("auditUser",""+leaderid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d("测试 参数",object.toString());
        LoadingDialog.show(BusinessTripActivity.this);
        // DataSource reports a rejected request through onWbsCallSuccess with from == -1;
        // onWbsCallFailed carries transport-level errors.
        dataSource.getApplySubmitCallback(dataSource.businessTripUrl, object, new DataSource.DefaultCallback() {
            @Override
            public void onWbsCallSuccess(String result, int from) {
                LoadingDialog.dismiss();
                if (from == -1) {
                    showLongToast("申请失败 msg:"+result);
                }else{
                    showLongToast("申请成功!");
                    // The EventBus notice is posted only when this screen edited an existing
                    // request passed in through the bundle.
                    if(dataBean!=null){
                        EventBus.getDefault().post("BusinessTripOk");
                    }
                    //通知首页刷新
                    HomeFragment.sendHomeRefreshBroadcast(BusinessTripActivity.this);
                    finish();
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
     * Requests the selectable approvers for the stored user id, refills the leaders list, then
     * opens the picker or reports that none exist.
     */
    public void getLeaderuser(){
        JSONObject object=new JSONObject();
        String userId = SharedPrefUtil.getUserId(BusinessTripActivity.this);
        try {
            object.put("userId",userId);
            object.put("busTypeId","2");
            object.put("checkTypeId","2");
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("测试: 请求url ",dataSource.getDisUsers);
        Log.d("测试: 请求参数 ",object.toString());
        LoadingDialog.show(BusinessTripActivity.this);
        dataSource.getStringData(dataSource.getDisUsers, object, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据",result.toString());
                try {
                    JSONArray data=result.getJSONArray("data");
                    // Clearing first keeps a repeated fetch from adding duplicate entries.
                    leaders.clear();
                    for(int i=0;i<data.length();i++){
                        JSONObject da= (JSONObject) data.get(i);
                        LeaderInfo info=new LeaderInfo();
                        info.setCheckUser1Id(da.getString("checkUser1Id"));
                        info.setCheckUser1Name(da.getString("checkUser1Name"));
                        leaders.add(info);
                    }
                    if(leaders.size()>0){
                        showLeaderDialog();
                    }else{
                        showLongToast("没有可选择审批人");
                    }
                }catch (Exception e){
                    Toast.makeText(BusinessTripActivity.this,"数据结构错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }
            @Override
            public void onWbsCallFailed(String result) {
                LoadingDialog.dismiss();
                Toast.makeText(BusinessTripActivity.this,result,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Labels are each leader's name directly followed by the id, in list order, so a wheel index
     * is also an index into leaders.
     */
    public void showLeaderDialog() {
        final ArrayList<String> data=new ArrayList<String>();
        for(int i=0;i<leaders.size();i++){
            data.add(leaders.get(i).getCheckUser1Name()+leaders.get(i).getCheckUser1Id());
        }
        // Only the first call builds the dialog, with the labels current at that moment; later
        // calls reshow it as it was built.
        if(businessDialog==null) {
             NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(com.othershe.nicedialog.ViewHolder  holder, BaseNiceDialog dialog) {
                            // businessDialog is assigned inside the convert callback, so it stays
                            // null until NiceDialog builds the view.
                            businessDialog=dialog.getDialog();
                            TextView ok = holder.getView(R.id.tv_color_confirm);
                            final WheelView options= (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);

                            //设置是否循环滚动
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(data, 8));
                            options.setCurrentItem(0);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The wheel's current index picks the entry from leaders; it
                                    // fills the visible name, and the id is what gets submitted.
                                    tv_leaderuser.setText(leaders.get(options.getCurrentItem()).getCheckUser1Name());
                                    leaderid=leaders.get(options.getCurrentItem()).getCheckUser1Id();
                                    businessDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        }else{
            businessDialog.show();
        }

    }
    @Override
    public void onClick(View view) {
        // type must be set before showDialogs, because the shared date dialog reads it when the
        // user confirms.
        switch (view.getId()) {
            case R.id.tv_startDate:
                type = 0;
                showDialogs();
                break;
            case R.id.tv_endDate:
                type = 1;
                showDialogs();

                break;
            case R.id.tv_leaderuser:
                // An approver list that is already loaded is reused; the server is asked only
                // while the list is empty.
                if(leaders!=null&&leaders.size()>0){
                    showLeaderDialog();
                }else{
                    if(leaders.size()>0){
                        showLeaderDialog();
                    }else{
                        getLeaderuser();
                    }
                }
                break;
            case R.id.tv_submit:
                requstData();
                break;
        }
    }
    /**
     * The first call builds the picker dialog; later calls first move the picker to the date
     * already in the targeted field, if any, and then reshow it.
     */
    public void showDialogs() {
        if (myTimeDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(com.othershe.nicedialog.ViewHolder  holder, BaseNiceDialog dialog) {
                            myTimeDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String date) {
                                    if (type == 0) {
                                        startDate.setText(date);

                                    } else {
                                        endDate.setText(date);

                                    }
                                    // The day count is recomputed only once both fields hold a
                                    // date, using whole-day bounds the same way initSetData and
                                    // requstData do.
                                    String startTime=startDate.getText().toString();
                                    String endTime=endDate.getText().toString();
                                    if(startTime!=null&&startTime.length()>0){
                                        if(endTime!=null&&endTime.length()>0){

                                            startTime=startTime+" "+"00:00:00";
                                            endTime=endTime+" "+"23:59:59";
                                            //根据所选的开始结束日期计算天数
                                            ed_totalTime.setText(getTime(startTime,endTime));
                                        }
                                    }
                                    Log.d("测试时间",""+appHours);
                                    myTimeDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            String date;
          if(type==0){
              date=startDate.getText().toString();
          }else{
              date=endDate.getText().toString();
          }
            if (date != null&&date.length()>0) {
                // Only the part before the first space is passed to setDay.
                String[] s = date.split(" ");
                myDatePicker.setDay(s[0]);
            }
            myTimeDialog.show();
        }
    }

    /**
     * 根据开始结束时间戳计算天数 向上取整数，且1天算一天
     * 2010-10-20 10:10:00    ~~~   2010-10-21 00:00:00
     * 结果：1天
     *
     * @param bTime
     * @param eTime
     * @return 天数
     */
    public  String getTime(String bTime,String eTime) {
        bTime =stringToDate(bTime);
        eTime =stringToDate(eTime);
        long combTime = Long.parseLong(eTime) - Long.parseLong(bTime);
        if (combTime >= 0) {
            String day;
            // Example: a single day padded to 00:00:00–23:59:59 spans 86,399,000 ms, which is
            // below one day, so the result is "1天". Two consecutive days span 172,799,000 ms,
            // giving dayNum 1 and "2天".
            if (combTime >= 24 * 60 * 60 * 1000) {
                long dayNum = combTime / (24 * 60 * 60 * 1000);
                long dayNun2 = combTime % (24 * 60 * 60 * 1000);
                long hour = dayNun2 / (60 * 60 * 1000);
                long minute = dayNun2 % (60 * 60 * 1000) / (60 * 1000);
                day=String.valueOf(dayNum + 1)+"天";
                // appHours keeps the same count as the text shown in the field.
                appHours=(dayNum+1);
            } else {
                day = String.valueOf(combTime / (60 * 1000));
                day="1天";
                appHours=1;
            }
            return day;
        } else {
            // This branch is reached only when the end instant precedes the start instant; equal
            // instants count as one day.
            showLongToast("开始时间大于结束时间！");
            toastText="开始时间大于结束时间";
            return "";
        }
    }
    /**
     * 将字符串转为时间戳
     */
    public String stringToDate(String user_time) {
        String times = "";
        SimpleDateFormat d;
        Date date = null;
        d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = d.parse(user_time);
        } catch (ParseException e) {
            showShortToast("时间格式异常");
            e.printStackTrace();
        }
        if (date != null) {
            long l = date.getTime();
            times = String.valueOf(l);
        }
        return times;
    }
}
