/*
 * Shows one day's attendance summary for the current user: a pie chart and labels for three
 * sign-in counts, the sign-in rate, and a per-department list. The day is held in showDate at
 * midnight, and today is fixed at startup; the previous and next arrows and the date picker change
 * showDate and then call requestTotalData, which posts the user id and date and rebuilds the list
 * and chart from the reply. The same date goes to the department, chart and map screens opened
 * from here, so they show the chosen day.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.FactoryPersonnelDistributionAdapter;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.PieChartView;
import com.renrirex.sgrydt.view.TotalPerson;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactoryPersonnelDistributionActivity extends BaseToolbarActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Replaced by the reply's department list on each successful request, with a new adapter built
     * around it each time.
     */
    private ArrayList<TotalPerson.DistrListBean> listDatas;
    private FactoryPersonnelDistributionAdapter adapter;
    /**
     * Parsed from the first element of the reply's data array; holds the three counts as strings
     * plus the combined total for the chart.
     */
    private TotalPerson dataBean;
    private DataSource dataSource;
    private PieChartView pieChartView;
    private TextView tv_zhengshigong;
    private TextView tv_laowugong;
    private TextView tv_xieyigong;
    /**
     * 上一次加载界面的天
     */
    private TextView punch_card_date;
    /**
     * 前一天
     */
    private ImageView punch_card_before;
    /**
     * 后一天
     */
    private ImageView punch_card_after;


    private TextView aspectTv;
    /**
     * sdf日期转化格式
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 年,月,日选择Dailog
     */
    private Dialog calendarPickDialog;
    /**
     * Taken from the dialog's convert callback on first show and reused afterwards.
     */
    private MyDatePicker myDatePicker;
    /**
     * 上一次记录日期
     */
    private Calendar showDate;
    /**
     * Midnight of the day the screen opened; later dates are refused, and the next-day arrow is
     * turned off when showDate equals it.
     */
    private Date today;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_factorypersonneldistribution;
    }

    private void initView() {
        punch_card_date = (TextView) findViewById(R.id.punch_card_date);
        punch_card_before = (ImageView) findViewById(R.id.punch_card_before);
        punch_card_after = (ImageView) findViewById(R.id.punch_card_after);
        listDatas = new ArrayList<>();
        pieChartView = (PieChartView) findViewById(R.id.pie_chart);
        listView = (ListView) findViewById(R.id.listView);
        tv_zhengshigong = (TextView) findViewById(R.id.tv_zhengshigong);
        tv_laowugong = (TextView) findViewById(R.id.tv_laowugong);
        tv_xieyigong = (TextView) findViewById(R.id.tv_xieyigong);
        aspectTv = (TextView) findViewById(R.id.tv_aspect);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TotalPerson.DistrListBean bean = (TotalPerson.DistrListBean) adapter.getItem(position);
                // Only departments whose isPower is 1 can be opened; the name and the shown date
                // as yyyy-MM-dd are passed so the detail screen covers the same day.
                if (1 == bean.getIsPower()) {
                    Intent intent = new Intent(FactoryPersonnelDistributionActivity.this, DepartmentDynamicActivity.class);
                    intent.putExtra("department", bean.getDeptName());
                    intent.putExtra("date", format.format(showDate.getTime()));
                    startActivity(intent);

                } else {
                    showShortToast("您没有查看该部门出勤信息的权限");
                }
            }
        });
        punch_card_date.setOnClickListener(this);
        punch_card_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preDate();
            }
        });
        punch_card_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextDate();
            }
        });
        // setOnClickListener marks a view clickable, so this must come after the listener above;
        // the screen starts on today, where there is no next day.
        punch_card_after.setClickable(false);
        // Tapping the chart area opens the shift sign-in detail for the shown date.
        findViewById(R.id.layout_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FactoryPersonnelDistributionActivity.this, ShiftsSignInfoActivity.class);
                intent.putExtra("date", format.format(showDate.getTime()));
                startActivity(intent);
            }
        });
    }


    private void initData() {
        setTitle("员工总体分布");
        showLeftText(R.mipmap.title_back, "返回");
        showRightText("切换地图");
        dataSource = new DataSource();
        showDate = Calendar.getInstance();
        // Clearing the time fields makes showDate and today exact midnights, so the equals and
        // before checks in checkDate and checkTime compare whole days and one-day steps stay
        // aligned.
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today = showDate.getTime();
        punch_card_date.setText(format.format(today));
        requestTotalData();
    }

    /**
     * 请求总体数据
     */
    private void requestTotalData() {
        // Request body is the stored user id and the shown date as yyyy-MM-dd; a failed put is
        // only logged and the request is still sent.
        JSONObject jo = new JSONObject();
        String userId = SharedPrefUtil.getUserId(FactoryPersonnelDistributionActivity.this);
        try {
            jo.put("userId", userId);
            jo.put("statisticDate", format.format(showDate.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(FactoryPersonnelDistributionActivity.this);
        dataSource.getStringData(dataSource.personTotal, jo, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", jsonObject.toString());
                try {
                    // Only the first element of data is read; a missing or empty array or a
                    // non-numeric count throws into the catch below, which shows a data-structure
                    // error toast instead of updating the screen.
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    JSONObject dataObj = (JSONObject) dataArr.get(0);
                    dataBean = (TotalPerson) JsonUtils.String2Object(dataObj.toString(), TotalPerson.class);
                    listDatas = (ArrayList<TotalPerson.DistrListBean>) dataBean.getDistrList();

                    adapter = new FactoryPersonnelDistributionAdapter(listDatas, FactoryPersonnelDistributionActivity.this);
                    listView.setAdapter(adapter);
                    //饼状图数据
                    ArrayList<PieChartView.PieChartViewData> pieChartDataList = new ArrayList<PieChartView.PieChartViewData>();
                    int noAtteNum = Integer.parseInt(dataBean.getNoAtteNum());
                    int factoryNum = Integer.parseInt(dataBean.getFactoryNum());
                    int fieldNum = Integer.parseInt(dataBean.getFieldNum());
                    PieChartView.PieChartViewData data;
                    // One slice per count with types 0, 1 and 2: not signed in (noAtteNum, shown
                    // in tv_zhengshigong), automatic sign-in (factoryNum, in tv_xieyigong) and
                    // manual sign-in (fieldNum, in tv_laowugong).
                    for (int i = 0; i < 3; i++) {
                        data = new PieChartView.PieChartViewData();
                        data.setType(i);
                        if (i == 0) {
                            data.setValue(noAtteNum);
                            tv_zhengshigong.setText("未签到          " + dataBean.getNoAtteNum());
                        } else if (i == 1) {
                            data.setValue(factoryNum);
                            tv_xieyigong.setText("自动签到      " + dataBean.getFactoryNum());
                        } else if (i == 2) {
                            data.setValue(fieldNum);
                            tv_laowugong.setText("手动签到      " + dataBean.getFieldNum());
                        }
                        pieChartDataList.add(data);
                    }
                    // Rate is the share who signed in either way, e.g. 10 not signed in, 60
                    // automatic and 30 manual gives 100 * (1 - 10/100) = 90.00%.
                    aspectTv.setText("签到率          " + String.format("%.2f", (factoryNum + noAtteNum + fieldNum) == 0 ? 0f : 100 * (1 - (float) noAtteNum / (float) (factoryNum + noAtteNum + fieldNum))) + "%");
                    // Slices go through the chart's own sortArray before display, along with the
                    // reply's combined count.
                    ArrayList<PieChartView.PieChartViewData> finalPieChartDataList = (ArrayList<PieChartView.PieChartViewData>) pieChartView.sortArray(pieChartDataList);
                    pieChartView.setData(finalPieChartDataList, dataBean.getCombinedNum());
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    showLongToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showLongToast(message);
            }
        });
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
        // Opens the map web page in WebViewActivity for the same user and shown date, under this
        // screen's title.
        goToWebViewActivity("http://maps.example:7017/sg_rydw/index.html?page=5&userid="
                + SharedPrefUtil.getUserId(this) + "&date=" + format.format(showDate.getTime()), "员工总体分布");
    }

    /**
     * 跳转webView
     *
     * @param url
     */
    private void goToWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        showCalendarPickDialog();
    }

    /**
     * 显示日历
     */
    public void showCalendarPickDialog() {
        // The dialog object only exists once NiceDialog calls convertView, so the first call
        // builds and shows it and later calls reuse the stored dialog and picker.
        if (calendarPickDialog == null) {
            // 初始化弹出层
            NiceDialog.init().setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            calendarPickDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);

                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String time) {
                                    // The dialog closes first; checkTime then checks the picked
                                    // day and reloads if it is allowed.
                                    calendarPickDialog.cancel();
                                    checkTime(time);
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            // When reopened, the picker is preset to the date shown on screen.
            String time = punch_card_date.getText().toString();
            if (!TextUtils.isEmpty(time)) {
                myDatePicker.setDay(time);
            }
            calendarPickDialog.show();
        }
    }

    /**
     * 判断日期是否在范围内
     *
     * @param time
     * @return
     */
    private boolean checkTime(String time) {
        // Returns false only for a day after today; an empty string or unparseable text returns
        // true and changes nothing.
        boolean flag = true;
        if (!"".equals(time)) {
            try {
                Date date = format.parse(time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today); // 设置为当前日期
                Date todayTime = calendar.getTime();
                // format.parse gives midnight of the picked day, so picking today is neither after
                // nor before today: it is accepted and the next-day arrow is turned off.
                if (date.after(todayTime)) {
                    flag = false;
                    Toast.makeText(this, "选择时间超出范围", Toast.LENGTH_SHORT).show();
                    return flag;
                } else {
                    punch_card_date.setText(time);
                    showDate.setTime(date);
                    if (date.before(todayTime)) {
                        punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                        punch_card_after.setClickable(true);
                    } else {
                        punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                        punch_card_after.setClickable(false);
                    }
                    LoadingDialog.show(this);
                    requestTotalData();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Used by both arrows after they move showDate by a day: updates the label, sets the next-day
     * arrow from how showDate compares with today, then reloads.
     */
    private void checkDate() {
        Date date = showDate.getTime();
        punch_card_date.setText(format.format(date));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        Date todayTime = calendar.getTime();
        if (date.equals(todayTime)) {
            punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            punch_card_after.setClickable(false);
        } else if (date.before(todayTime)) {
            punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            punch_card_after.setClickable(true);
        }
        LoadingDialog.show(this);
        requestTotalData();
    }

    private void preDate() {
        showDate.add(Calendar.DAY_OF_MONTH, -1);
        checkDate();
    }

    private void nextDate() {
        showDate.add(Calendar.DAY_OF_MONTH, 1);
        checkDate();
    }
}
