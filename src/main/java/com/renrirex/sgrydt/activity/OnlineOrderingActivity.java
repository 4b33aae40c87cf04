/*
 * Collects the settings for an online meal order (date, area, first-level delivery point and meal
 * type) and then opens the menu screen with them. On create it reads optional preset names from
 * the intent, then fetches the area list and, after it, the meal-type list through DataSource,
 * matching the presets to list positions. Each field is picked in a bottom wheel dialog that is
 * built on first use and then cached. The integer positions, where -1 means not chosen, are shared
 * state that the dialogs write and that checkNext and mealNext read. Changing the area resets the
 * delivery point and discards its cached dialog, and an EventBus string message closes the screen.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.AreaBean;
import com.renrirex.sgrydt.bean.MealTypeBean;
import com.renrirex.sgrydt.bean.WorkPoint;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线订餐
 */
public class OnlineOrderingActivity extends IBaseToolbarActivity implements View.OnClickListener{

    private TextView tv_time, tv_region, tv_1address, tv_2address,tv_mealtype,tv_next;
    private MyDatePicker myDatePicker;
    private Dialog selectTimeDialog;
    //地区相关
    private Dialog regionDialog;
    private ArrayList<String> regionData;
    /**
     * Index into datas of the chosen area; -1 until a preset matches or the user confirms a
     * choice.
     */
    private int regionPosition;
    /**
     * Area beans parsed from the area request, each holding its work points; every position field
     * indexes into this list or its nested lists.
     */
    private ArrayList<AreaBean> datas;
    //一级配送点相关
    private Dialog oneAddressDialog;
    private ArrayList<String> oneAddressData;
    /**
     * Index into the work points of the area at regionPosition, so it is only meaningful together
     * with regionPosition.
     */
    private int oneAddressPosition;
    /**
     * Set on confirm to true when the wheel picked a different first-level point than the one
     * stored before.
     */
    private boolean oneAddressChange;
    /**
     * Canteen id of the chosen work point, copied on each confirm or preset match and passed on to
     * the menu screen.
     */
    private String canteenId;
    //二级配送点相关
    private Dialog twoAddressDialog;
    private ArrayList<String> twoAddressData;
    private boolean twoAddressChange;
    //地区是否修改过
    private boolean regionChange;
    //餐别
    private Dialog mealTypeDialog;
    private ArrayList<String> mealTypeData;
    /**
     * Filled in step with mealTypeData, so index i of both lists refers to the same meal type.
     */
    private ArrayList<MealTypeBean> mealDatas;
    /**
     * Index into mealDatas; -1 until the user confirms a meal type, since no preset ever sets it.
     */
    private int mealtypePosition;
    //默认数据
    private String area ="", workpoint="", subpoint="";
    private JSONObject defaultData;
    private DataSource dataSource;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_online_ordering;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataSource must exist before requestData runs. initView must run before initData,
        // because initData writes the preset names into the views it looks up.
        dataSource = new DataSource();
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
        registerListener();
        requestData();
    }
    //接收eventbus事件
    @Subscribe
    public void onEventMainThread(String string) {
        // Only this exact string closes the screen; any other string posted on the default bus is
        // ignored.
        if ("OrderConfirmRefresh".equals(string)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Starts a chain of two requests: areas first, then meal types from inside the success
     * callback, so the two lists are never loaded at the same time.
     */
    public void requestData() {

        Log.d("测试 url", dataSource.getAreaList);
        Log.d("测试 参数", "".toString());
        // The loading dialog is shown once here and dismissed either in the failure callback below
        // or in requestCanBData, which this request chains to.
        LoadingDialog.show(this);
        dataSource.getStringDataGet(dataSource.getAreaList, "", new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                Log.d("测试 返回数据", result.toString());
               try {
                   JSONArray array = result.getJSONArray("data");
                   for (int i = 0; i < array.length(); i++) {
                       AreaBean bean = (AreaBean) JsonUtils.String2Object(((JSONObject) array.get(i)).toString(), AreaBean.class);
                       datas.add(bean);
                   }
                   // Runs only after every bean is added, because matching the presets needs the
                   // whole list.
                   initDefaultData();
                   Log.d("测试",datas.toString());
               } catch (Exception e) {
                   Toast.makeText(OnlineOrderingActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                   e.printStackTrace();
               }
                // Called even when parsing threw, so the loading dialog still closes and meal
                // types still load. On the failure path meal types are not requested at all.
                requestCanBData();
            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", errorMsg);
                Toast.makeText(OnlineOrderingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }, true);

    }

    public void requestCanBData() {
        Log.d("测试 url", dataSource.getCanb);
        Log.d("测试 参数", "".toString());
        dataSource.getStringDataGet(dataSource.getCanb, "", new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                // Dismissed before parsing, which ends the loading dialog opened in requestData.
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", result.toString());
                try {
                    JSONArray array = result.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        MealTypeBean bean = (MealTypeBean) JsonUtils.String2Object(((JSONObject) array.get(i)).toString(), MealTypeBean.class);
                        // Both lists get the same entry at the same index; mealNext reads the bean
                        // at the position chosen from the names.
                        mealTypeData.add(bean.getDinnerName());
                        mealDatas.add(bean);
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Toast.makeText(OnlineOrderingActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", errorMsg);
                Toast.makeText(OnlineOrderingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    /**
     * Finds the preset area and work point by name. Example: area "A", workpoint "P2", datas
     * [A:[P1,P2], B:[Q1]] gives regionPosition 0, oneAddressPosition 1 and P2's canteen id.
     * Without a match the positions stay -1. The loops never break, so with duplicate names the
     * last match wins.
     */
    public void initDefaultData(){
        for (int i = 0; i < datas.size(); i++) {
            if (area.equals(datas.get(i).getAREA_NAME())){
                regionPosition = i;
                for (int j = 0; j < datas.get(i).getWorkPoints().size(); j++) {
                    if (workpoint.equals(datas.get(i).getWorkPoints().get(j).getPOINT_NAME())){
                        oneAddressPosition = j;
                        canteenId = datas.get(i).getWorkPoints().get(j).getCANTEEN_ID();
                    }
                }
            }
        }
    }

    //初始化布局控件
    private void initView() {
        initTitleBar();
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_1address = (TextView) findViewById(R.id.tv_1address);
        tv_2address = (TextView) findViewById(R.id.tv_2address);
        tv_mealtype = (TextView) findViewById(R.id.tv_mealtype);
        tv_next = (TextView) findViewById(R.id.tv_next);
    }

    public void initTitleBar() {
        setTitle("订餐配置");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void registerListener() {
        tv_time.setOnClickListener(this);
        tv_region.setOnClickListener(this);
        tv_1address.setOnClickListener(this);
        tv_2address.setOnClickListener(this);
        tv_mealtype.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    private void initData() {
        // -1 marks each selection as unset; checkNext and selectOneAddress test for it.
        regionPosition = -1;
        oneAddressPosition = -1;
        mealtypePosition = -1;
        datas = new ArrayList<AreaBean>();
        regionData = new ArrayList<String>();
        oneAddressData = new ArrayList<>();
        twoAddressData = new ArrayList<>();
        mealTypeData = new ArrayList<>();
        mealDatas = new ArrayList<>();
        // Expected extra is JSON such as {"Area":{"AREA_NAME":...},"POINT_NAME":...}.
        String strdata = getIntent().getStringExtra("data");
        // With no extra the lists stay empty-initialised and the presets keep their defaults.
        if (strdata == null || strdata.length() == 0){
            return;
        }
        try {
            defaultData = new JSONObject(strdata);
            // If a key is missing, the exception leaves any value already read in place and skips
            // setting the views.
            area = defaultData.getJSONObject("Area").getString("AREA_NAME");
            workpoint = defaultData.getString("POINT_NAME");
            tv_region.setText(area);
            tv_1address.setText(workpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.tv_region:
                selectRegion();
                break;
            case R.id.tv_1address:
                selectOneAddress();
                break;
            case R.id.tv_2address:
                selectTwoAddress();
                break;
            case R.id.tv_mealtype:
                selecrMealType();
                break;
            case R.id.tv_next:
                mealNext();
                break;
        }
    }

    //选择时间
    private void selectTime() {
        // The first tap builds the dialog; convertView stores it so later taps only reshow it with
        // the picker synced.
        if (selectTimeDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            selectTimeDialog = dialog.getDialog();
                            // 获取年月日的选择View
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            // 设置是显示XX年XX月XX日还是XX月XX日
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String datStr) {
                                    try {
                                        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // Comparing against the end of the chosen day lets today
                                        // pass. At 10:00, picking today compares against 23:59:59
                                        // today and is accepted, while picking yesterday is
                                        // rejected.
                                        String endOfDay = datStr+" 23:59:59";
                                        if (new Date().getTime()>=simpleDateFormat.parse(endOfDay).getTime()){
                                            showToast("选择时间小于系统当前时间");
                                        }else {
                                            selectTimeDialog.cancel();
                                            tv_time.setText(datStr);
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
            String str = tv_time.getText().toString();
            if (str != null && str.length() > 0) {
                // The shown text is a date string, and split(" ")[0] keeps only its date part for
                // the picker.
                myDatePicker.setDay(str.split(" ")[0]);
            }
            selectTimeDialog.show();
        }

    }

    //选择地区
    private void selectRegion() {
        // The names are rebuilt from datas on each tap. The list is empty if the area request has
        // not returned yet or failed.
        regionData.clear();
        if (datas.size()==0){
            showToast("无可选区域");
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            regionData.add(datas.get(i).getAREA_NAME());
        }

        if (regionDialog == null) {
            NiceDialog.init()
                   .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            regionDialog = dialog.getDialog();
                            //确定
                            TextView confrim = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(regionData, 8));
                            // The wheel starts at the preset or at the previous choice, read only
                            // when the dialog is first built.
                            options.setCurrentItem(regionPosition);
                            confrim.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Picking a different area invalidates the first-level point,
                                    // so its text and position are cleared.
                                    if (regionPosition != options.getCurrentItem()){
                                        regionChange = true;
                                        tv_1address.setText("");
                                        tv_2address.setText("");
                                        oneAddressPosition = -1;
                                        // Dropping the cached dialog forces selectOneAddress to
                                        // rebuild it for the new area's work points.
                                        oneAddressDialog = null;
                                    }else {
                                        regionChange = false;
                                    }
                                    // Stored after the comparison above, which needs the old
                                    // value.
                                    regionPosition = options.getCurrentItem();
                                    tv_region.setText(regionData.get(options.getCurrentItem()));
                                    regionDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            regionDialog.show();
        }
    }

    //选择一级配送点
    private void selectOneAddress() {
        oneAddressData.clear();
        // Work points belong to an area, so an area must be chosen first.
        if (regionPosition==-1){
            showToast("请先选择区域");
            return;
        }
        ArrayList<WorkPoint> workPoints = (ArrayList<WorkPoint>) datas.get(regionPosition).getWorkPoints();
        for (int i = 0; i < workPoints.size(); i++) {
            oneAddressData.add(workPoints.get(i).getPOINT_NAME());
        }
        if (oneAddressDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            oneAddressDialog = dialog.getDialog();
                            //确定
                            TextView confrim = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(oneAddressData, 8));
                            // The starting position is read only when the dialog is first built.
                            // A change of area drops the cached dialog, so it is rebuilt here.
                            options.setCurrentItem(oneAddressPosition);
                            confrim.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A different first-level point clears the second-level text.
                                    if (oneAddressPosition != options.getCurrentItem()){
                                        oneAddressChange = true;
                                        tv_2address.setText("");
                                    }else {
                                        oneAddressChange = false;
                                    }
                                    oneAddressPosition = options.getCurrentItem();
                                    // canteenId follows every confirmed point, even an unchanged
                                    // one.
                                    canteenId  = datas.get(regionPosition).getWorkPoints().get(oneAddressPosition).getCANTEEN_ID();
                                    tv_1address.setText(oneAddressData.get(options.getCurrentItem()));
                                    oneAddressDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            oneAddressDialog.show();
        }
    }

    private void selectTwoAddress(){

    }

    private void selecrMealType(){
        // The list is empty when the meal-type request failed, has not returned, or the area
        // request failed before it.
        if (mealTypeData.size() == 0){
            showToast("无可用餐别");
            return;
        }
        if (mealTypeDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            mealTypeDialog = dialog.getDialog();
                            //确定
                            TextView confrim = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter<String>(mealTypeData, 8));
                            // The first build starts at the first item; after that the cached
                            // dialog keeps its wheel position.
                            options.setCurrentItem(0);
                            confrim.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mealtypePosition = options.getCurrentItem();
                                    tv_mealtype.setText(mealTypeData.get(options.getCurrentItem()));
                                    mealTypeDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            mealTypeDialog.show();
        }
    }
//去点餐按钮
    private void mealNext(){
        // checkNext guarantees that the three positions used below are not -1.
        if (!checkNext()){
            return;
        }
        Intent intent = new Intent(this, SelectMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("time",tv_time.getText().toString());
        // The area, work point and meal type are passed as the selected bean objects, not as their
        // names.
        bundle.putSerializable("region",datas.get(regionPosition));
        bundle.putSerializable("one",(Serializable) datas.get(regionPosition).getWorkPoints().get(oneAddressPosition));
        bundle.putSerializable("meal", mealDatas.get(mealtypePosition));
        bundle.putString("canteenId", canteenId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //检查信息是否完整
    public boolean checkNext(){
        if (TextUtils.isEmpty(tv_time.getText().toString())){
            showToast("请先选择订餐时间");
            return false;
        }
        if (regionPosition==-1){
            showToast("请先选择订餐区域");
            return false;
        }
        if (oneAddressPosition==-1){
            showToast("请先选择一级送餐点");
            return false;
        }
        if (mealtypePosition==-1){
            showToast("请先选择餐别");
            return false;
        }
        return true;
    }
    @Override
    public void startActivitys(Class c) {
        // Starts the given class with no extras.
        startActivity(new Intent(this, c));
    }

    public void showToast(String msg){
        // Short-duration toast used for every validation message on this screen.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
