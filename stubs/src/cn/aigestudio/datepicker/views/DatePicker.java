// Stand-in for the AigeStudio DatePicker library's DatePicker: only the members this app calls.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import cn.aigestudio.datepicker.cons.DPMode;

/**
 * Month calendar for picking a day: a title row "‹ yyyy年M月 ›" whose arrows change the month,
 * and the month grid below it. In SINGLE mode a tap selects that day and reports it to the
 * OnDatePickedListener as a Date (midnight, local time).
 */
public class DatePicker extends LinearLayout {

    private final TextView titleView;
    private final MonthView monthView;
    private DPMode mode = DPMode.SINGLE;
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = makeTitleText(context, "‹");
        titleView = makeTitleText(context, "");
        TextView next = makeTitleText(context, "›");
        titleBar.addView(previous, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        titleBar.addView(next, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context) {
            @Override
            protected void onDayClicked(int year, int month, int day) {
                pickDay(year, month, day);
            }
        };
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        updateTitle();
    }

    private static TextView makeTitleText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    private void moveMonth(int delta) {
        int index = monthView.getYear() * 12 + monthView.getMonth() - 1 + delta;
        setDate(index / 12, index % 12 + 1);
    }

    private void updateTitle() {
        titleView.setText(monthView.getYear() + "年" + monthView.getMonth() + "月");
    }

    private void pickDay(int year, int month, int day) {
        if (mode != DPMode.SINGLE) {
            return;
        }
        monthView.setSelectedDay(year, month, day);
        if (onDatePickedListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, day);
            onDatePickedListener.onDatePicked(calendar.getTime());
        }
    }

    /** Shows the month (1-12) of the year. */
    public void setDate(int year, int month) {
        monthView.setDate(year, month);
        updateTitle();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setFestivalDisplay(boolean display) {
        monthView.setFestivalDisplay(display);
    }

    public void setTodayDisplay(boolean display) {
        monthView.setTodayDisplay(display);
    }

    public void setHolidayDisplay(boolean display) {
        monthView.setHolidayDisplay(display);
    }

    public void setDeferredDisplay(boolean display) {
        monthView.setDeferredDisplay(display);
    }

    /** Selects the day and shows its month; the listener is not called. */
    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        monthView.setSelectedDay(year, month, calendar.get(Calendar.DAY_OF_MONTH));
        setDate(year, month);
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    /** Hears the shown month change (the arrows or setDate). */
    public void setOnDataChangeListener(MonthView.OnDateChangeListener listener) {
        monthView.setOnDateChangeListener(listener);
    }

    public interface OnDatePickedListener {

        void onDatePicked(Date date);
    }
}
