/*
 * Shows one month of the user's attendance on two swipeable pages, statistics and records, under a
 * month bar with previous and next arrows and a label that opens a year-month picker. The chosen
 * month lives in showDate, a Calendar kept at the first instant of a month, and is mirrored as the
 * "yyyy-MM" string queryDate, which getQueryDate returns. Every month change rewrites the label
 * and queryDate, sets the next arrow's state, and then calls updatequeryDate on the visible
 * fragment. Months later than the current one are never accepted. initView must run before
 * initData, because initData writes to the label and builds the pager.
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
import com.renrirex.sgrydt.fragment.AttendanceRrecordsFragment;
import com.renrirex.sgrydt.fragment.MyAttendanceFragment;
import com.renrirex.sgrydt.view.YearAndMonthPicker;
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

public class MyAttendanceActivity extends IBaseToolbarActivity implements View.OnClickListener {


    private List<Fragment> fragments;
    private ViewPager mViewPager;
    private RadioGroup radioGroup;
    private RadioButton apply_type_0;
    private RadioButton apply_type_1;
    private FragmentViewPagerAdapter adapter;
    /**
     * Query form with a four-digit year and a two-digit month. checkTime also uses it to parse the
     * picker's confirm string, and parsing yields midnight on day 1 of that month.
     */
    SimpleDateFormat format =new SimpleDateFormat("yyyy-MM");//查询值
    SimpleDateFormat formatshow =new SimpleDateFormat("yyyy年MM月");//显示值
    private ImageView work_over_time_before;
    private TextView work_over_time_date;
    private ImageView work_over_time_after;
    /**
     * First instant of the current month, fixed once in initData. It is the upper bound for
     * navigation, and it is compared with equals, so showDate must stay normalized to the same
     * form.
     */
    private Date today;
    /**
     * Month being shown. It always sits at day 1, 00:00:00.000, because initData clears the time
     * fields, month arithmetic keeps day 1, and checkTime sets it from a parsed month.
     */
    private Calendar showDate;//当前时间
    /**
     * Stays null until the NiceDialog's convertView first runs. After that, showDialog reuses this
     * Dialog instead of building a new one.
     */
    private Dialog myDialog;
    private YearAndMonthPicker myDatePicker;
    private String queryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here, because initData touches work_over_time_date and mViewPager, which
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_attendance;
    }

    private void initView(){
        initTitleBar();
        mViewPager=(ViewPager)findViewById(R.id.pager);
        radioGroup=(RadioGroup)findViewById(R.id.apply_type_radio_group);
        apply_type_0=(RadioButton)findViewById(R.id.apply_type_0);
        apply_type_1=(RadioButton)findViewById(R.id.apply_type_1);
        work_over_time_before = (ImageView) findViewById(R.id.work_over_time_before);
        work_over_time_date = (TextView) findViewById(R.id.work_over_time_date);
        work_over_time_after = (ImageView) findViewById(R.id.work_over_time_after);
        work_over_time_before.setOnClickListener(this);
        work_over_time_date.setOnClickListener(this);
        work_over_time_after.setOnClickListener(this);

    }
    public void initTitleBar(){
        showTitleLeftButton();
        setTitle("我的考勤");
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 弹出日期选择框
     */
    public void showDialog() {

        // The first call builds the dialog, and convertView stores the Dialog and the picker in
        // fields. Later calls take the else branch, which presets the picker and reshows the same
        // dialog.
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            myDialog = dialog.getDialog();
                            //设置日期
                            myDatePicker = (YearAndMonthPicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new YearAndMonthPicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String msg) {
                                    // The dialog closes before validation, so a rejected later
                                    // month only shows a toast and leaves the month, label and
                                    // fragments unchanged. The boolean from checkTime is not used.
                                    myDialog.dismiss();
                                    checkTime(msg);
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());

        } else {
            // Formats showDate and parses it back to read the year and month, so the reopened
            // picker starts on the month being shown.
            String time=format.format(showDate.getTime());
            if(!TextUtils.isEmpty(time)){
                try {
                    Calendar cal=Calendar.getInstance();
                    cal.setTime(format.parse(time));
                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so an index of 0 becomes "1". The picker
                    // receives unpadded strings.
                    int month = cal.get(Calendar.MONTH) + 1;

                    myDatePicker.setYearAndMonth(year+"", month+"");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            myDialog.show();
        }

    }


    //初始化数据
    private void initData(){
      //获取系统当前时间
        showDate = Calendar.getInstance();
        //把日期改为当月月初
        showDate.set(Calendar.DATE, 1);
        // Clearing the time fields makes showDate equal to what format.parse returns for the same
        // month. Without this, equals(today) in checkDate would never match, and the next arrow
        // could move past the current month.
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today=showDate.getTime();//当月月初

        work_over_time_date.setText(formatshow.format(today));
        queryDate=format.format(today);
        // The next arrow starts disabled because the current month is the latest one allowed.
        work_over_time_after.setClickable(false);
        initTab();
    }

    private void initTab(){
        String titles[]={"考勤统计","考勤记录"};
        //显示Fragment的名字
        fragments=new ArrayList<>();
        // Both fragments are created with the same initial queryDate. Index 0 must stay
        // MyAttendanceFragment and index 1 must stay AttendanceRrecordsFragment, because the casts
        // below depend on that order.
        fragments.add(MyAttendanceFragment.newInstance(queryDate));
        fragments.add(AttendanceRrecordsFragment.newInstance(queryDate));

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both pages held by the pager rather than destroyed
        // while off screen.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // The caller can choose the first page with the "openType" extra. Without it, the default
        // of 1 opens the records page.
        int openType = getIntent().getIntExtra("openType",1);
        mViewPager.setCurrentItem(openType);
        // The radio buttons and the pager keep each other in sync. Checking a button moves the
        // pager, and selecting a page checks its button, so whichever one starts the switch, the
        // newly shown fragment is told to refresh.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.apply_type_0:
                        mViewPager.setCurrentItem(0);
                        ((MyAttendanceFragment)fragments.get(0)).updatequeryDate();
                        break;
                    case R.id.apply_type_1:
                        mViewPager.setCurrentItem(1);
                        ((AttendanceRrecordsFragment)fragments.get(1)).updatequeryDate();
                        break;

                    default:
                        break;
                }
            }
        });

        //vp滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        apply_type_0.setChecked(true);
                        ((MyAttendanceFragment)fragments.get(0)).updatequeryDate();
                        break;
                    case 1:
                        apply_type_1.setChecked(true);
                        ((AttendanceRrecordsFragment)fragments.get(1)).updatequeryDate();
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.work_over_time_before:
                preDate();
                break;
            case R.id.work_over_time_date:
                showDialog();
                break;
            case R.id.work_over_time_after:
                nextDate();
                break;

            default:
                break;

        }

    }

    /**
     * 前一月
     */
    private void preDate(){
        // On a day-1 calendar, subtracting a month stays on day 1 and rolls the year when needed,
        // so month index 0 becomes index 11 of the previous year.
        showDate.add(Calendar.MONTH, -1);
        checkDate();
    }
    private void nextDate(){
        // Only reachable while the next arrow is clickable, which is only while showDate is before
        // today, so this never goes past the current month.
        showDate.add(Calendar.MONTH, 1);
        checkDate();
    }
    private void   checkDate() {
        Date nowDate = showDate.getTime();
        work_over_time_date.setText(formatshow.format(nowDate));
        queryDate=format.format(nowDate);
        // Equal means the current month is shown, so the next arrow is disabled with its plain
        // icon. An earlier month enables it with the right-arrow icon. A later month is not
        // reachable by the arrows.
        if(nowDate.equals(today)){
            work_over_time_after.setImageResource(com.renrirex.sgrydt.R.mipmap.icon_shijianqiehuan);
            work_over_time_after.setClickable(false);
        }else if(nowDate.before(today)){
            work_over_time_after.setImageResource(com.renrirex.sgrydt.R.mipmap.icon_shijianqiehuan_you);
            work_over_time_after.setClickable(true);
        }
        // Only the visible fragment is refreshed here. The other one is refreshed by the radio or
        // page listeners when the user switches to it.
        switch (mViewPager.getCurrentItem()){
            case 0:
                ((MyAttendanceFragment)fragments.get(0)).updatequeryDate();
                break;
            case 1:
                ((AttendanceRrecordsFragment)fragments.get(1)).updatequeryDate();
                break;
            default:
                break;
        }

    }
    /**
     * 检测时间的有效性
     */
    private boolean checkTime(String str) {
        boolean isdismiss=true;
        // An empty string skips every update and returns true.
        if(!"".equals(str)){
            try {
                Date selectDate= format.parse(str);
                // Because parsing gives the first instant of the chosen month, after(today) is
                // true only for a later month. A different day in the current month is not a
                // factor.
                if (selectDate.after(today)) {
                    Toast.makeText(this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
                    isdismiss=false;
                } else {
                    //修改显示时间
                    work_over_time_date.setText(formatshow.format(selectDate));
                    // Setting showDate from the parsed value keeps it normalized, so preDate and
                    // nextDate continue from the picked month.
                    showDate.setTime(selectDate);
                    queryDate=str;
                    // The same icon and clickable rule as in checkDate. An earlier month enables
                    // the next arrow, and the current month disables it.
                    if(selectDate.before(today)){
                        work_over_time_after.setImageResource(com.renrirex.sgrydt.R.mipmap.icon_shijianqiehuan_you);
                        work_over_time_after.setClickable(true);
                    }else{
                        work_over_time_after.setImageResource(com.renrirex.sgrydt.R.mipmap.icon_shijianqiehuan);
                        work_over_time_after.setClickable(false);
                    }
                    switch (mViewPager.getCurrentItem()){
                        case 0:
                            ((MyAttendanceFragment)fragments.get(0)).updatequeryDate();
                            break;
                        case 1:
                            ((AttendanceRrecordsFragment)fragments.get(1)).updatequeryDate();
                            break;

                        default:
                            break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns false only when the picked month is later than the current month.
        return isdismiss;
    }

    /**
     * Returns the "yyyy-MM" string for the month currently shown.
     */
    public String getQueryDate(){
        return  queryDate;
    }
}
