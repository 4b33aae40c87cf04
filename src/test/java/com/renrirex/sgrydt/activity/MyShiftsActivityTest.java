package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.YearMonth;

/** My shifts (MyShiftsActivity, Mine → 我的班制): this month and the next. */
public class MyShiftsActivityTest extends AppTestCase {

    /** The shift name the list's row of this day shows. */
    static String shiftOn(ListView list, LocalDate day) {
        View row = list.getAdapter().getView(day.getDayOfMonth() - 1, null, list);
        assertEquals(day.getDayOfMonth() + "日", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        return ((TextView) row.findViewById(R.id.tv_shifts_name)).getText().toString();
    }

    @Test
    public void shiftsOfThisMonthAndTheNextWithAChangedDay() {
        logIn("zhangsan", "123456");
        MyShiftsActivity a = Robolectric.buildActivity(MyShiftsActivity.class).setup().get();
        waitForReplies();
        ListView list = a.findViewById(R.id.listView);
        View pre = a.findViewById(R.id.date_picker_pre), next = a.findViewById(R.id.date_picker_next);
        assertEquals(YearMonth.now().lengthOfMonth(), list.getAdapter().getCount());
        assertFalse(pre.isShown());
        assertTrue(next.isShown());

        // seed: his day five working days ahead was changed to 中班; his own shift is 白班, Saturday and Sunday off
        LocalDate changed = workday(5);
        if (!YearMonth.from(changed).equals(YearMonth.now())) {
            next.performClick();
            waitForReplies();
        }
        assertEquals("中班", shiftOn(list, changed));
        LocalDate other = changed.withDayOfMonth(1);
        while (other.equals(changed) || other.getDayOfWeek().getValue() > 5) other = other.plusDays(1);
        assertEquals("白班", shiftOn(list, other));
        LocalDate sunday = changed.plusDays(7 - changed.getDayOfWeek().getValue());
        if (sunday.getMonth() == changed.getMonth()) assertEquals("休息", shiftOn(list, sunday));

        if (next.isShown()) {
            next.performClick();
            waitForReplies();
        }
        assertEquals(YearMonth.now().plusMonths(1).lengthOfMonth(), list.getAdapter().getCount());
        assertTrue(pre.isShown());
        assertFalse(next.isShown());
    }
}
