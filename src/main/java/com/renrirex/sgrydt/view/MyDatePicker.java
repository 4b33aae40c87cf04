/*
 * A combined date and time chooser with a date tab and a time tab. initView inflates the layout
 * and seeds the date, its Chinese label and the time wheel with the current moment. It wires the
 * two tabs and the confirm button to onClick. The calendar's pick listener keeps the label and
 * date in step, and the wheel's listener keeps the time label current. On confirm, ALL mode passes
 * "date time" to the listener and DAY mode passes only the date. setDatePickerType, setDay and
 * setHourAndMiunte override the defaults after construction.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;
import cn.aigestudio.datepicker.views.MonthView;

import com.renrirex.sgrydt.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyDatePicker extends LinearLayout implements View.OnClickListener {

    private DatePicker date_picker;
    private TextView tv_date, tv_time, tv_date_confirm, date_line, time_line;
    private RelativeLayout rl_date, rl_time, rl_time_picker;
    private MyOptionsView time_picker;

    /**
     * date is always "yyyy-MM-dd". time holds the last value given to setHourAndMiunte; confirm
     * reads the wheel's getTime() instead.
     */
    private String date, time;

    private OnDateConfirmOnClickListener onDateConfirmOnClickListener;

    public enum MyDatePickerType {
        ALL, DAY
    }

    /**
     * initView sets this to ALL.
     */
    MyDatePickerType myDatePickerType;

    private ArrayList<String> datahours, minutes;

    public MyDatePicker(Context context) {
        super(context);
        initView(context);
    }

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_my_datepicker, this, true);
        date_picker = (DatePicker) findViewById(R.id.main_dp);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_date_confirm = (TextView) findViewById(R.id.tv_date_confirm);
        date_line = (TextView) findViewById(R.id.date_line);
        time_line = (TextView) findViewById(R.id.time_line);
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_time_picker = (RelativeLayout) findViewById(R.id.rl_time_picker);
        time_picker = (MyOptionsView) findViewById(R.id.time_picker);
        rl_date.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        tv_date_confirm.setOnClickListener(this);

        myDatePickerType = MyDatePickerType.ALL;

        // 获取当天时间
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 for the label, the
        // date string and date_picker.setDate.
        int mMonth = ca.get(Calendar.MONTH) + 1;
        int mDay = ca.get(Calendar.DATE);
        int mHour = ca.get(Calendar.HOUR_OF_DAY);
        int mMinute = ca.get(Calendar.MINUTE);

        // Zero-padding turns 5 into "05", so date matches the "yyyy-MM-dd" pattern that setDay
        // parses.
        String mDays = String.format("%02d", mDay);
        String mMonths = String.format("%02d", mMonth);
        tv_date.setText(mYear + "年" + mMonths + "月" + mDays + "日");
        date = mYear + "-" + mMonths + "-" + mDays;

        datahours = new ArrayList<>();
        minutes = new ArrayList<>();
        // Labels run "00"–"23" and "00"–"59", so each index equals its numeric value; hour 9 sits
        // at index 9.
        for (int i = 0; i < 24; i++) {
            datahours.add(String.format("%02d", i));
        }

        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }

        time_picker.setData(datahours, minutes);
        // This seeds the wheel and label with the current time; 9 and 5 show as "09:05".
        setHourAndMiunte(mHour, mMinute);

        time_picker.setOptionsChnageListener(new MyOptionsView.OptionsChnageListener() {
            @Override
            public void changgeListener(int hour, int minute) {
                // Only the label changes here; the time field is left as it was.
                tv_time.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
            }
        });

        date_picker.setDate(mYear, mMonth);
        date_picker.setFestivalDisplay(false);
        date_picker.setTodayDisplay(false);
        date_picker.setHolidayDisplay(false);
        date_picker.setDeferredDisplay(false);
        // SINGLE mode lets one date be picked at a time.
        date_picker.setMode(DPMode.SINGLE);
        date_picker.setOnDataChangeListener(new MonthView.OnDateChangeListener() {
            @Override
            public void onYearChange(int year) {
            }

            @Override
            public void onMonthChange(int month) {
            }
        });

        date_picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(Date date) {
                // Both the label and the date string that confirm sends are updated.
                tv_date.setText(formartDate(date, "yyyy年MM月dd日"));
                MyDatePicker.this.date = formartDate(date, "yyyy-MM-dd");
            }
        });

    }

    /**
     * It builds a new SimpleDateFormat on each call, using the default locale.
     */
    public String formartDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * The time wheel becomes GONE and drops out of the layout.
     */
    private void showDate() {
        tv_date.setTextColor(getResources().getColor(R.color.date_check_color));
        tv_time.setTextColor(getResources().getColor(R.color.date_uncheck_color));
        date_line.setVisibility(View.VISIBLE);
        time_line.setVisibility(View.INVISIBLE);


        date_picker.setVisibility(VISIBLE);
        time_picker.setVisibility(GONE);
    }

    private void showTime() {
        tv_date.setTextColor(getResources().getColor(R.color.date_uncheck_color));
        tv_time.setTextColor(getResources().getColor(R.color.date_check_color));
        date_line.setVisibility(View.INVISIBLE);
        time_line.setVisibility(View.VISIBLE);

        // The calendar becomes INVISIBLE rather than GONE, so it keeps its space while the time
        // wheel shows.
        date_picker.setVisibility(INVISIBLE);
        time_picker.setVisibility(VISIBLE);
    }


    public void setHourAndMiunte(int hour, int miunte) {
        time_picker.setHour(hour);
        time_picker.setMinute(miunte);
        time = String.format("%02d", hour) + ":" + String.format("%02d", miunte);
        tv_time.setText(time);
    }

    /**
     * Only the time label is hidden. In DAY mode, confirm reports just the date.
     */
    public void setDatePickerType(MyDatePickerType myDatePickerType) {
        this.myDatePickerType = myDatePickerType;

        tv_time.setVisibility(GONE);
    }

    /**
     * The string must be "yyyy-MM-dd". date is assigned before parsing, so an unparsable string is
     * still stored and sent on confirm, while the label and calendar keep their old values.
     */
    public void setDay(String day) {
        this.date = day;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = sdf.parse(day);
            tv_date.setText(formartDate(mDate, "yyyy年MM月dd日"));
            date_picker.setSelectedDate(sdf.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_date:
                showDate();
                break;

            case R.id.rl_time:
                showTime();
                break;

            case R.id.tv_date_confirm:
                // Nothing happens without a listener. ALL sends the date, a space, then whatever
                // time_picker.getTime() returns.
                if (onDateConfirmOnClickListener != null && myDatePickerType == MyDatePickerType.ALL) {
                    onDateConfirmOnClickListener.onClick(MyDatePicker.this.date + " " + time_picker.getTime());
                } else if (onDateConfirmOnClickListener != null && myDatePickerType == MyDatePickerType.DAY){
                    onDateConfirmOnClickListener.onClick(MyDatePicker.this.date);
                }

                break;


        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured again with this view's own specs after LinearLayout's pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void setConfirmClickListener(OnDateConfirmOnClickListener onDateConfirmOnClickListener) {
        this.onDateConfirmOnClickListener = onDateConfirmOnClickListener;
    }

    public interface OnDateConfirmOnClickListener {
        void onClick(String date);
    }

}
