package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** An attendance clerk changes one person's shift for a day (Mine → 修改班制 → PersonShiftUpdateActivity → UpdateShiftsActivity). */
public class UpdateShiftsActivityTest extends AppTestCase {

    private static View mineEntry(String user) {
        MainActivity main = startMain(user);
        main.findViewById(R.id.foot_bar_mine).performClick();
        waitForReplies();
        return main.findViewById(R.id.rl_update_shifts);
    }

    @Test
    public void onlyAttendanceClerksHaveTheEntry() {
        assertFalse(mineEntry("zhangsan").isShown()); // isAttendance not "1"
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clerkGivesAnOfficeWorkerAnOfficeShiftOnHisDayOff() {
        View entry = mineEntry("lisi");
        assertTrue(entry.isShown());
        entry.performClick();
        Intent i = shadowOf((android.app.Activity) entry.getContext()).getNextStartedActivity();
        PersonShiftUpdateActivity people = Robolectric.buildActivity(PersonShiftUpdateActivity.class, i).setup().get();
        waitForReplies();
        EditText search = people.findViewById(R.id.ed_search);
        search.setText("王五");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForReplies();
        ListView found = people.findViewById(R.id.listView);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);

        UpdateShiftsActivity a = Robolectric.buildActivity(UpdateShiftsActivity.class, shadowOf(people).getNextStartedActivity()).setup().get();
        waitForReplies();
        assertEquals("王五的班制", ((TextView) a.findViewById(R.id.title)).getText().toString());
        LocalDate saturday = LocalDate.now().plusDays(1);
        while (saturday.getDayOfWeek() != DayOfWeek.SATURDAY) saturday = saturday.plusDays(1);
        if (!YearMonth.from(saturday).equals(YearMonth.now())) {
            a.findViewById(R.id.date_picker_next).performClick();
            waitForReplies();
        }
        ListView days = a.findViewById(R.id.listView);
        assertEquals("休息", MyShiftsActivityTest.shiftOn(days, saturday));
        days.performItemClick(null, saturday.getDayOfMonth() - 1, 0);
        // his choices: 休息 白班 中班 晚班 and the office shift 机动 (lisi's own department has no 机动)
        pickWheel(4);
        Dialog prompt = dialog();
        assertEquals("确定将" + saturday.getDayOfMonth() + "日班制修改为机动", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();
        waitForReplies();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("机动", MyShiftsActivityTest.shiftOn(days, saturday));
        Map<String, Object> change = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) StubServers.state().get("shiftChanges")) {
            if ("wangwu".equals(c.get("personId"))) change = c;
        }
        assertEquals(saturday.format(DAY), change.get("date"));
        assertEquals("4", change.get("shiftCode"));
        assertEquals("lisi", change.get("updateUser"));
    }
}
