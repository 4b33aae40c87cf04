/*
 * A year-and-month picker that inflates a layout containing a MyDateView and a confirm text.
 * initView fills the year list with the current year and the five before it, newest first, and the
 * month list with 1–12. It then preselects the current month. Tapping confirm passes
 * time_picker.getTime() to the registered listener.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

import java.util.ArrayList;
import java.util.Calendar;

public class YearAndMonthPicker extends LinearLayout implements View.OnClickListener {

    private MyDateView time_picker;
    private YearAndMonthPicker date_picker;
    private TextView tv_date_confirm;
    private RelativeLayout rl_time_picker;
    private String date;
    private OnDateConfirmOnClickListener onDateConfirmOnClickListener;

    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    /**
     * After initView this is left at 5, the index of the oldest year.
     */
    private int yearPosition;

    public YearAndMonthPicker(Context context) {
        super(context);
        initView(context);
    }

    public YearAndMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YearAndMonthPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_datepicker, this, true);
        tv_date_confirm = (TextView) findViewById(R.id.tv_date_confirm);
        rl_time_picker = (RelativeLayout) findViewById(R.id.rl_time_picker);
        time_picker = (MyDateView) findViewById(R.id.time_picker);

        tv_date_confirm.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 matches the "1"–"12" entries in monthList.
        int month = calendar.get(Calendar.MONTH)+1;
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        // This builds six years, newest first: if the current year is Y, the list is Y, Y−1, and
        // so on down to Y−5.
        for (int i = 0; i <6; i++) {
            yearPosition=i;
            yearList.add(year+"");
            year--;
        }
        for(int i=1;i<=12;i++){
            monthList.add(i+"");
        }

        time_picker.setData(yearList,monthList);
        // The month is passed as an unpadded string, such as "3", which is the same form as the
        // monthList entries.
        time_picker.setMinute(""+month);//设置月份


        // A no-op listener is registered because scroll changes are not tracked here; the value is
        // read only when confirm is tapped.
        time_picker.setOptionsChnageListener(new MyDateView.OptionsChnageListener() {
            @Override
            public void changgeListener(int hour, int minute) {
            }
        });
        showTime();
    }


    /**
     * 选择时间
     */
    private void showTime() {
        time_picker.setVisibility(View.VISIBLE);
    }


    public void setYearAndMonth(String year,String month){
        // Both strings are passed to the date view unparsed, the year through setHour and the
        // month through setMinute.
        time_picker.setHour(year);
        time_picker.setMinute(month);
    }



    @Override
    public void onClick(View v) {
        // A confirm tap is ignored when no listener is registered.
        if (v.getId() == R.id.tv_date_confirm&&onDateConfirmOnClickListener!=null) {
            onDateConfirmOnClickListener.onClick(time_picker.getTime());
            return;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children are measured again against this view's own measure specs after the default
        // measurement.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }



    public void setConfirmClickListener(OnDateConfirmOnClickListener onDateConfirmOnClickListener) {
        this.onDateConfirmOnClickListener = onDateConfirmOnClickListener;
    }

    public interface OnDateConfirmOnClickListener {
        void onClick(String date);
    }
}
