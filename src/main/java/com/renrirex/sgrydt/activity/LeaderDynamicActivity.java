/*
 * Shows daily attendance statistics for a fixed department group on one selected day. showDate, a
 * Calendar kept at midnight, holds that day. The back and forward arrows and a bottom date picker
 * move it, but never past today, and each move reformats the label, updates the forward arrow and
 * calls getData to refresh the header counts. Two DepartmentDynamicFragment pages, business trip
 * and leave, sit in a ViewPager kept in step with a RadioGroup, and each page receives the new
 * date through refreshData. onCreate must run initListener before initData, because
 * setOnClickListener makes a view clickable again and would undo the forward arrow's disabled
 * state.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.FragmentViewPagerAdapter;
import com.renrirex.sgrydt.bean.DepartmentStatis;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.DepartmentDynamicFragment;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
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

import org.json.JSONObject;

public class LeaderDynamicActivity extends BaseToolbarActivity {
    private ImageView punch_card_after;
    private ImageView punch_card_before;
    private TextView punch_card_date;
    private TextView yqdNumTv;
    private TextView actualNumTv;

    private RadioGroup group;
    private RadioButton businessBtn;
    private RadioButton leaveBtn;
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter framentAdapter;
    private List<Fragment> fragmentList;
    private Calendar showDate; // 当前显示日期
    /**
     * Set once in initData and never refreshed, so it is the upper bound for every later date
     * check.
     */
    private Date today;//今日零点
    /**
     * Used both to display and to parse dates; the same yyyy-MM-dd string goes to the label, the
     * server request and the fragments.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private MyDatePicker myDatePicker;
    /**
     * Null until the picker dialog is first built; showCalendarPickDialog uses this to choose
     * between creating the dialog and showing it again.
     */
    private Dialog calendarPickDialog;//用来显示和隐藏日期选择器

    private DataSource dataSource;
    /**
     * Shown as the title and passed to both fragments; getData sends the same text as a literal.
     */
    private String department = "中层管理人员";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        punch_card_date = (TextView) findViewById(R.id.punch_card_date);
        punch_card_before = (ImageView) findViewById(R.id.punch_card_before);
        punch_card_after = (ImageView) findViewById(R.id.punch_card_after);

        yqdNumTv = (TextView) findViewById(R.id.tv_yqdNum);
        actualNumTv = (TextView) findViewById(R.id.tv_actualNum);

        group = (RadioGroup) findViewById(R.id.radio_group);
        businessBtn = (RadioButton) findViewById(R.id.btn_business);
        leaveBtn = (RadioButton) findViewById(R.id.btn_leave);

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }


    private void initListener() {
        // 日期选择事件
        punch_card_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCalendarPickDialog();
            }
        });
        // 选择前一天
        punch_card_before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preDate();
            }
        });
        // 选择后一天
        punch_card_after.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextDate();
            }
        });

//        设置出差，请假单击事件
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Page 0 is the business trip list and page 1 the leave list, matching the order
                // in which initData adds the fragments.
                switch (checkedId) {
                    case R.id.btn_business:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.btn_leave:
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
//        viewPage滑动监听，自动切换单选按钮
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button here fires the group listener above, which asks the pager for
                // the page it already shows.
                switch (position) {
                    case 0:
                        businessBtn.setChecked(true);
                        break;
                    case 1:
                        leaveBtn.setChecked(true);
                        break;
                }
            }
        });
    }

    private void initData() {
        setTitle(department);
        showLeftText(R.mipmap.title_back, "返回");
        // 初始化当前日期
        showDate = Calendar.getInstance();
        // Clearing the time fields puts showDate at midnight, so equals and before against today
        // compare whole days only.
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        // 1、得到当前日期并格式化设置
        today = showDate.getTime();
        String dateStr = format.format(today);
        // 2、设置中间TextView值
        punch_card_date.setText(dateStr);
        // 3、设置后面箭头变化
        punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan);
        // The shown date starts as today, so the forward arrow gets its at-today icon and is made
        // unclickable.
        punch_card_after.setClickable(false);

        fragmentList = new ArrayList<>();
        fragmentList.add(DepartmentDynamicFragment.newInstance(2, dateStr, department));
        fragmentList.add(DepartmentDynamicFragment.newInstance(3, dateStr, department));
        framentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(framentAdapter);
        // A limit equal to the page count keeps both fragments alive, so refreshData can reach
        // each one even when it is off screen.
        mViewPager.setOffscreenPageLimit(fragmentList.size());//初始化全部fragment
        mViewPager.setCurrentItem(0); //默认首页
        // Checking this button also fires the group listener, which requests page 0 on the adapter
        // already set.
        businessBtn.setChecked(true);

        dataSource = new DataSource();
        // First load, for today; later loads come from checkDate and checkTime.
        getData();
    }

    /**
     * 前一天
     */
    private void preDate() {
        // 日期减一
        showDate.add(Calendar.DAY_OF_MONTH, -1);
        // The add above carries across month and year ends, so the first of a month minus one day
        // gives the last day of the previous month. checkDate then redraws everything for the new
        // day.
        checkDate();
    }

    /**
     * 后一天
     */
    private void nextDate() {
        // 日期加一
        showDate.add(Calendar.DAY_OF_MONTH, 1);
        // Reachable only while the arrow is clickable, which is only while showDate is before
        // today, so this step never goes past today.
        checkDate();
    }

    private void checkDate() {
        // 刷新显示日期和后一天箭头状态，并重新加载数据和fragment
        Date time = showDate.getTime();
        punch_card_date.setText(format.format(time));
        // Copying today through a Calendar yields an equal Date; the comparisons below hold
        // because both values are at midnight.
        Calendar instance = Calendar.getInstance();
        instance.setTime(today);
        Date todayTime = instance.getTime();
        // For example, stepping forward from yesterday reaches today, takes the equals branch and
        // disables the arrow again. A date after today matches neither branch and leaves the arrow
        // as it was.
        if (time.equals(todayTime)) {
            punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            punch_card_after.setClickable(false);
        } else if (time.before(todayTime)) {
            punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            punch_card_after.setClickable(true);
        }
        // The header counts and both fragment lists are reloaded for the same formatted day.
        getData();
        for (Fragment fragment : fragmentList) {
            ((DepartmentDynamicFragment) fragment).refreshData(format.format(time));
        }
    }

    /**
     * 校验时间
     *
     * @param dateStr
     */
    private boolean checkTime(String dateStr) {
        // Returns false only when the picked date is after today. An empty string or an unparsable
        // one changes nothing and still returns true.
        boolean isOk = true;
        if (!"".equals(dateStr)) {
            try {
                Date selectTime = format.parse(dateStr);
                Calendar instance = Calendar.getInstance();
                instance.setTime(today);
                Date todayTime = instance.getTime();
                // A picked day after today is rejected with a toast, and showDate stays unchanged.
                if (selectTime.after(todayTime)) {
                    Toast.makeText(LeaderDynamicActivity.this, "选择时间超出范围", Toast.LENGTH_SHORT).show();
                    isOk = false;
                } else {
                    // 1、赋值中间TextView
                    punch_card_date.setText(dateStr);
                    // 2、赋值给showDate
                    showDate.setTime(selectTime);
                    // 3、判断后面箭头
                    if (selectTime.before(todayTime)) {
                        // Same arrow rule as checkDate: a day before today enables stepping
                        // forward, and today disables it.
                        punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                        punch_card_after.setClickable(true);
                    } else {
                        punch_card_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                        punch_card_after.setClickable(false);
                    }
                    getData();
                    for (Fragment fragment : fragmentList) {
                        ((DepartmentDynamicFragment) fragment).refreshData(format.format(selectTime));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_leader_dynamic;
    }

    @Override
    protected void onRightTextClicked() {
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    private void getData() {
        try {
            JSONObject parameters = new JSONObject();
            // Request body: the user id from shared preferences, the fixed department name and the
            // shown day in yyyy-MM-dd.
            parameters.put("userId", SharedPrefUtil.getUserId(this));
            parameters.put("departmentName", "中层管理人员");
            parameters.put("statisticDate", format.format(showDate.getTime()));
            dataSource.getStringData(dataSource.departmentStatis, parameters, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject response) {
                    try {
                        // Only the first element of the response's data array is read. An empty
                        // array or a different shape throws into the catch below, which shows a
                        // toast and leaves the counts unchanged.
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        DepartmentStatis departmentStatis = convert2DepartmentStatis(object);

                        // yqdNum and actualNum fill the two header counters; the trip and leave
                        // counts become the two-line labels of the radio buttons.
                        yqdNumTv.setText(String.valueOf(departmentStatis.getYqdNum()));
                        actualNumTv.setText(String.valueOf(departmentStatis.getActualNum()));

                        String business = "" + departmentStatis.getEvectionNum() + "人\n出差";
                        businessBtn.setText(business);

                        String leave = "" + departmentStatis.getVacationNum() + "人\n请假";
                        leaveBtn.setText(leave);
                    } catch (Exception e) {
                        showLongToast("数据结构错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    // Dismisses the shared loading dialog on failure; the success path does not
                    // call it.
                    LoadingDialog.dismiss();
                    showLongToast(msg);
                }
            });

        } catch (Exception e) {
            // Exceptions while building the parameters or issuing the request are only logged, so
            // the screen keeps its previous counts.
            e.printStackTrace();

        }
    }

    private DepartmentStatis convert2DepartmentStatis(JSONObject object) {
        // Goes through the JSON text so JsonUtils can map the fields onto DepartmentStatis.
        return (DepartmentStatis) JsonUtils.String2Object(object.toString(), DepartmentStatis.class);
    }


    /**
     * 显示日期选择框
     */
    public void showCalendarPickDialog() {
        // The first call builds the dialog. convertView stores its Dialog and the picker, so later
        // calls take the else branch and reuse them.
        if (calendarPickDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            // Captured here because the Dialog and picker exist only once
                            // NiceDialog inflates the layout.
                            calendarPickDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String registerTime) {
                                    // Hides the dialog, but the instance stays in
                                    // calendarPickDialog for the next show; checkTime then applies
                                    // or rejects the picked day.
                                    calendarPickDialog.cancel();
                                    checkTime(registerTime);
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            // Preloads the picker with the day currently shown, so it opens where the arrows left
            // it.
            String dateStr = punch_card_date.getText().toString();
            if (!TextUtils.isEmpty(dateStr)) {
                myDatePicker.setDay(dateStr);
            }
            calendarPickDialog.show();
        }
    }
}
