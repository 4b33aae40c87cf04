// Stand-in for the AigeStudio DatePicker library's MonthView: only the members this app calls
// (the OnDateChangeListener interface), plus the month grid the stand-in DatePicker and
// SignMonthView draw with.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * Grid of one month: a row of weekday names (Sunday first) and one row per week. Today's number is
 * drawn red when today display is on; the selected day gets a filled circle. A tap on a day calls
 * onDayClicked. Festival, holiday and deferred-day marks need a holiday calendar, which the
 * stand-in has not, so those switches change nothing.
 */
public class MonthView extends View {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_WEEK = 0xFF999999;
    private static final int COLOR_TODAY = 0xFFF25B5B;
    private static final int COLOR_SELECTED = 0xFF3F8CF0;

    private int year;
    /** 1-12. */
    private int month;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private boolean todayDisplay = true;
    private OnDateChangeListener onDateChangeListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
    }

    /**
     * Shows the month (1-12) of the year; the OnDateChangeListener hears a change of year and/or
     * month.
     */
    public void setDate(int year, int month) {
        int oldYear = this.year;
        int oldMonth = this.month;
        this.year = year;
        this.month = month;
        requestLayout();
        invalidate();
        if (onDateChangeListener != null) {
            if (oldYear != year) {
                onDateChangeListener.onYearChange(year);
            }
            if (oldMonth != month) {
                onDateChangeListener.onMonthChange(month);
            }
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /** Marks a day (month 1-12) as selected; it is drawn when its month is shown. */
    public void setSelectedDay(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        invalidate();
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setFestivalDisplay(boolean display) {
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    /** A day of the shown month was tapped (month 1-12). */
    protected void onDayClicked(int year, int month, int day) {
    }

    /** Colour of a filled circle behind the day, or 0 for none. */
    protected int dayCircleColor(int year, int month, int day) {
        return 0;
    }

    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    /** Column (0 = Sunday) of the 1st of the month. */
    private int firstColumn() {
        return firstOfMonth().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int weekRows() {
        return (firstColumn() + daysInMonth() + 6) / 7;
    }

    private float cellHeight(int width) {
        return width / 7f * 0.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int height = (int) (cellHeight(width) * (weekRows() + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight(getWidth());
        float top = getPaddingTop();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textShift = -(fm.ascent + fm.descent) / 2;

        textPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), top + cellHeight / 2 + textShift, textPaint);
        }

        Calendar now = Calendar.getInstance();
        boolean todayMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month;
        int today = now.get(Calendar.DAY_OF_MONTH);
        float radius = Math.min(cellWidth, cellHeight) * 0.42f;
        int column = firstColumn();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            int index = column + day - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float cy = top + cellHeight * (index / 7 + 1.5f);
            boolean selected = selectedYear == year && selectedMonth == month && selectedDay == day;
            int fill = dayCircleColor(year, month, day);
            int textColor = COLOR_TEXT;
            if (todayDisplay && todayMonth && day == today) {
                textColor = COLOR_TODAY;
            }
            if (fill != 0) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(fill);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textColor = Color.WHITE;
            }
            if (selected) {
                if (fill == 0) {
                    circlePaint.setStyle(Paint.Style.FILL);
                    circlePaint.setColor(COLOR_SELECTED);
                    textColor = Color.WHITE;
                } else {
                    circlePaint.setStyle(Paint.Style.STROKE);
                    circlePaint.setStrokeWidth(radius * 0.15f);
                    circlePaint.setColor(COLOR_TEXT);
                }
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            textPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, cy + textShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    return true;
                }
                int day = dayAt(event.getX(), event.getY());
                if (day > 0) {
                    onDayClicked(year, month, day);
                }
                return true;
            default:
                return true;
        }
    }

    /** The day drawn at (x, y), or 0. */
    private int dayAt(float x, float y) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight(getWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight) - 1;
        int col = (int) Math.floor(x / cellWidth);
        if (row < 0 || col < 0 || col > 6) {
            return 0;
        }
        int day = row * 7 + col - firstColumn() + 1;
        return day >= 1 && day <= daysInMonth() ? day : 0;
    }

    public interface OnDateChangeListener {

        void onYearChange(int year);

        /** @param month 1-12 */
        void onMonthChange(int month);
    }
}
