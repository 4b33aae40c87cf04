/*
 * Lets the user choose an ordering day, a delivery region, a first-level delivery point and a meal
 * type, then opens the menu screen with those choices. Regions with their work points, and meal
 * types, are fetched one after the other from two GET endpoints and kept in parallel lists. Each
 * picker is a bottom NiceDialog built once and re-shown later. The chosen entries are tracked as
 * indexes into those lists, with -1 meaning unchosen. An optional JSON default passed in the
 * launching intent preselects the region and point. The screen closes itself when the
 * "OrderConfirmRefresh" event is posted on EventBus.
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

public class OnlineOrderingActivity2 extends IBaseToolbarActivity implements View.OnClickListener {
    private TextView tv_time, tv_region, tv_1address, tv_2address, tv_mealtype, tv_next;
    /**
     * Area beans from the area list endpoint, in server order; regionPosition indexes into this
     * list, and oneAddressPosition indexes into the chosen area's work points.
     */
    private ArrayList<AreaBean> datas;
    /**
     * Display strings for the wheels; each ArrayWheelAdapter keeps a reference to one of these
     * lists, so clearing and refilling a list changes what an already built dialog shows.
     */
    private ArrayList<String> regionData, oneAddressData, twoAddressData, mealTypeData;
    /**
     * Meal type beans in the same order as mealTypeData, so mealtypePosition picks the matching
     * bean in mealNext.
     */
    private ArrayList<MealTypeBean> mealDatas;
    /**
     * Each dialog is captured inside convertView on first display and is null until then; a
     * non-null value means the picker exists and only needs show().
     */
    private Dialog mealTypeDialog, oneAddressDialog, regionDialog, twoAddressDialog, selectTimeDialog;
    private int regionPosition, oneAddressPosition, mealtypePosition; //选择的点位置
    private MyDatePicker myDatePicker;
    private DataSource dataSource;
    /**
     * Canteen of the selected first-level point, taken either from the intent default in
     * initDefaultData or from the point picker.
     */
    private String canteenId;
    /**
     * Names read from the intent default; they stay empty when no default is passed, and
     * initDefaultData then matches nothing unless a name in the data is itself empty.
     */
    private String area = "", workpoint = "", subpoint = ""; //默认区域，一级送餐点，二级送餐点
    /**
     * Parsed intent extra; only its "Area"."AREA_NAME" and "POINT_NAME" values are read.
     */
    private JSONObject defaultData;
    private boolean regionChange, oneAddressChange, twoAddressChange; //改变地区或地址

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_online_ordering;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before initData writes the default names into them,
        // and the lists must exist before requestData's callbacks add to them.
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        // Registration lets onEventMainThread receive posted strings.
        EventBus.getDefault().register(this);
        initView();
        initData();
        registerListener();
        requestData();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if ("OrderConfirmRefresh".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the two-step load: areas first, then meal types from the success callback, with one
     * loading dialog covering both calls.
     */
    public void requestData() {
        Log.d("测试 url", dataSource.getAreaList);
        Log.d("测试 参数", "".toString());
        LoadingDialog.show(this);
        dataSource.getStringDataGet(dataSource.getAreaList, "", new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                Log.d("测试 返回数据", jsonObject.toString());
                try {
                    // A missing "data" array or a bad element jumps to the catch; beans added
                    // before the failing element stay in datas.
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        AreaBean areaBean = (AreaBean) JsonUtils.String2Object(((JSONObject) data.get(i)).toString(), AreaBean.class);
                        datas.add(areaBean);
                    }
                    // Default positions can only be resolved once the area list is present, so
                    // this runs after parsing.
                    initDefaultData();
                    Log.d("测试", datas.toString());

                } catch (Exception e) {
                    Toast.makeText(OnlineOrderingActivity2.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Called after the try block, so meal types are requested even when the area data
                // could not be parsed; on network failure above, this chain stops and meal types
                // are never loaded.
                requestCanBData();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(OnlineOrderingActivity2.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    public void requestCanBData() {
        Log.d("测试 url", dataSource.getCanb);
        Log.d("测试 参数", "".toString());
        dataSource.getStringDataGet(dataSource.getCanb, "", new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                // The loading dialog opened in requestData is closed here, after the second
                // request returns.
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", jsonObject.toString());
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        MealTypeBean bean = (MealTypeBean) JsonUtils.String2Object(((JSONObject) data.get(i)).toString(), MealTypeBean.class);
                        // mealTypeData and mealDatas are appended together so the same index
                        // refers to the same meal type in both.
                        mealTypeData.add(bean.getDinnerName());
                        mealDatas.add(bean);
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Toast.makeText(OnlineOrderingActivity2.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(OnlineOrderingActivity2.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    /**
     * Turns the default names into indexes by comparing them with the loaded area and point names.
     * The loops do not stop at a match, so with duplicate names the last match wins; for example,
     * if areas 1 and 3 share the default name, regionPosition becomes 3. If no area matches, both
     * positions stay -1 and canteenId stays unset.
     */
    public void initDefaultData() {
        for (int i = 0; i < datas.size(); i++) {
            if (area.equals(datas.get(i).getAREA_NAME())) {
                regionPosition = i;
                for (int j = 0; j < datas.get(i).getWorkPoints().size(); j++) {
                    if (workpoint.equals(datas.get(i).getWorkPoints().get(j).getPOINT_NAME())) {
                        oneAddressPosition = j;
                        // The default point's canteen is recorded here because the point picker,
                        // which normally sets it, may never be opened.
                        canteenId = datas.get(i).getWorkPoints().get(j).getCANTEEN_ID();
                    }
                }
            }
        }
    }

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
            public void onClick(View view) {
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

    /**
     * Resets every selection to -1 and creates the empty lists, then reads the optional default
     * from the intent.
     */
    private void initData() {
        //默认取默认送餐点
        regionPosition = -1;
        oneAddressPosition = -1;
        mealtypePosition = -1;

        datas = new ArrayList<>();
        regionData = new ArrayList<>();
        oneAddressData = new ArrayList<>();
        twoAddressData = new ArrayList<>();
        mealTypeData = new ArrayList<>();
        mealDatas = new ArrayList<>();
        //得到默认送餐点区域、一级点数据
        String stringExtra = getIntent().getStringExtra("data");
        // A null or empty extra leaves area and workpoint empty; malformed JSON is only logged,
        // and the defaults then stay at whatever was assigned before the exception.
        if (stringExtra != null && stringExtra.length() != 0) {
            try {
                defaultData = new JSONObject(stringExtra);
                area = defaultData.getJSONObject("Area").getString("AREA_NAME");
                workpoint = defaultData.getString("POINT_NAME");
                // Only the labels are set here; the matching indexes are filled in later by
                // initDefaultData once the area list arrives.
                tv_region.setText(area);
                tv_1address.setText(workpoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_region:
                selectRegion();
                break;
            case R.id.tv_1address:
                selectOneAddress();
                break;
            case R.id.tv_2address:
                selectTwoAddress();
                break;
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.tv_mealtype:
                selecrMealType();
                break;
            case R.id.tv_next:
                mealNext();
                break;
        }
    }

    /**
     * Builds the day picker on first use; on later taps it re-shows the same dialog and moves the
     * picker to the day currently shown.
     */
    private void selectTime() {
        if (selectTimeDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            selectTimeDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String strings) {
                                    // The picker returns a day string; it is parsed together with
                                    // an appended time of day, so the string must match the
                                    // yyyy-MM-dd part of this pattern or a ParseException is
                                    // logged and nothing changes.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    try {
                                        String endTime = strings + " 23:59:59";//选择时间一天的结束时间
                                        // Compares now with the last second of the chosen day, so
                                        // today stays selectable until 23:59:59 while any earlier
                                        // day is rejected; choosing today at 15:00 passes because
                                        // the end of day is still later.
                                        if (new Date().getTime() >= sdf.parse(endTime).getTime()) {
                                            showToast("选择时间小于系统当前时间");
                                        } else {
                                            // The dialog only closes when the day is accepted; a
                                            // rejected day leaves it open with the toast.
                                            selectTimeDialog.cancel();
                                            tv_time.setText(strings);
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
            // myDatePicker is assigned in the same convertView that sets selectTimeDialog, so it
            // exists whenever this branch runs.
            String s = tv_time.getText().toString();
            if (s != null && s.length() > 0) {
                // Only the part before the first space is passed on, so a label holding a date and
                // time still yields just the day.
                myDatePicker.setDay(s.split(" ")[0]);
            }
            selectTimeDialog.show();
        }
    }


    /**
     * Rebuilds the region names from datas on every tap, so a dialog built earlier sees the
     * current list through its shared adapter.
     */
    private void selectRegion() {
        regionData.clear();
        // Returns early while the area list is still loading or came back empty, so no dialog is
        // built over an empty wheel.
        if (datas.size() == 0) {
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
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            regionDialog = dialog.getDialog();
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(regionData, 8));
                            // regionPosition is -1 here when no intent default matched an area.
                            options.setCurrentItem(regionPosition);
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //如果改变时，一级、二级地址也应该初始化
                                    if (regionPosition != options.getCurrentItem()) {
                                        regionChange = true;
                                        tv_1address.setText("");
                                        tv_2address.setText("");
                                        oneAddressPosition = -1;
                                        oneAddressDialog = null;
                                    } else {
                                        regionChange = false;
                                    }

                                    // The index is stored before the label is set so both refer to
                                    // the item under the wheel's center when confirm was pressed.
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

    /**
     * Lists the work points of the selected region; it requires a region index first, either from
     * the intent default or from the region picker.
     */
    private void selectOneAddress() {
        oneAddressData.clear();
        if (regionPosition == -1) {
            showToast("请先选择区域");
            return;
        }
        // The list is refilled from the current region on each tap. A region change drops the
        // cached dialog, so it is rebuilt at the new region's first position.
        ArrayList<WorkPoint> workPoints = datas.get(regionPosition).getWorkPoints();
        for (int i = 0; i < workPoints.size(); i++) {
            oneAddressData.add(workPoints.get(i).getPOINT_NAME());
        }

        if (oneAddressDialog == null) {

            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            oneAddressDialog = dialog.getDialog();
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(oneAddressData, 8));
                            // Starts the wheel at the current point, or at -1 after a region
                            // change or when there is no default.
                            options.setCurrentItem(oneAddressPosition);
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //如果改变时，二级地址也应该初始化
                                    if (oneAddressPosition != options.getCurrentItem()) {
                                        // A new point clears the second-level label; the same
                                        // point keeps it.
                                        oneAddressChange = true;
                                        tv_2address.setText("");
                                    } else {
                                        oneAddressChange = false;
                                    }
                                    oneAddressPosition = options.getCurrentItem();
                                    // canteenId follows the confirmed point so the value passed to
                                    // the menu screen always belongs to the point shown.
                                    canteenId = datas.get(regionPosition).getWorkPoints().get(oneAddressPosition).getCANTEEN_ID();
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

    private void selectTwoAddress() {


    }

    /**
     * Meal types come from the second request, so this shows a toast until requestCanBData has
     * succeeded with at least one entry.
     */
    private void selecrMealType() {
        if (mealTypeData.size() == 0) {
            showToast("无可用餐别");
            return;
        }
        if (mealTypeDialog == null) {

            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            mealTypeDialog = dialog.getDialog();
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            final WheelView options = (WheelView) holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(mealTypeData, 8));
                            // Unlike the region and point pickers, this wheel always starts at the
                            // first meal type instead of the saved selection.
                            options.setCurrentItem(0);
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only a confirm press sets mealtypePosition; closing the
                                    // dialog by tapping outside leaves the earlier choice, or -1,
                                    // in place.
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


    /**
     * Validates, then packs the time string, the region bean, its work point, the meal type bean
     * and canteenId into extras for SelectMenuFreeActivity. The indexes are valid because
     * checkNext has rejected every -1.
     */
    private void mealNext() {
        if (!checkNext()) {
            return;
        }
        Intent intent = new Intent(OnlineOrderingActivity2.this, SelectMenuFreeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("time", tv_time.getText().toString());
        bundle.putSerializable("region", datas.get(regionPosition));
        // The work point is cast to Serializable so the bundle can carry it.
        bundle.putSerializable("one", (Serializable) datas.get(regionPosition).getWorkPoints().get(oneAddressPosition));
        bundle.putSerializable("meal", mealDatas.get(mealtypePosition));
        bundle.putString("canteenId", canteenId);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Checks the selections in screen order (time, region, first-level point, meal type) and
     * toasts only the first one missing; the second-level point is not checked.
     */
    public boolean checkNext() {
        if (TextUtils.isEmpty(tv_time.getText().toString())) {
            showToast("请先选择订餐时间");
            return false;
        }
        if (regionPosition == -1) {
            showToast("请先选择订餐区域");
            return false;
        }
        if (oneAddressPosition == -1) {
            showToast("请先选择一级送餐点");
            return false;
        }
        if (mealtypePosition == -1) {
            showToast("请先选择餐别");
            return false;
        }
        return true;
    }


    @Override
    public void startActivitys(Class activity) {
        // Opens the given activity with an empty intent and no extras.
        startActivity(new Intent(this, activity));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
