package com.renrirex.sgrydt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;

import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** What the attendance tests do on screen: menus, wheel dialogs, calendar taps, loading. */
final class AttendanceUi {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private AttendanceUi() {
    }

    /** The dialog shown last (NiceDialogs show on the next main-loop pass). */
    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a day of the month shown by a calendar (a MonthView: week-name row, then a row per week, Sunday first). */
    static void tapDay(View monthView, LocalDate day) {
        AppTestCase.waitFor("the calendar to be laid out", () -> monthView.getWidth() > 0);
        float cell = monthView.getWidth() / 7f;
        int index = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        float x = cell * (index % 7 + 0.5f);
        float y = monthView.getPaddingTop() + cell * 0.8f * (index / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        monthView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view of this type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a shown TextView under root has exactly this text. */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The date {@code n} working days (Mon-Fri) from today, as the seed's ${w-N} counts. */
    static LocalDate workday(int n) {
        LocalDate d = LocalDate.now();
        for (int k = 0; k < Math.abs(n); k++) {
            do {
                d = d.plusDays(n < 0 ? -1 : 1);
            } while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
        }
        return d;
    }
}
