package com.renrirex.sgrydt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyApplyListBean;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.YearAndMonthPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubserver.StubServers;

/** Shared steps of the leave, trip, overtime and application-list tests: pickers, lists, users, server rows. */
abstract class ApplyTestCase extends AppTestCase {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent myApply(boolean type) {
        return new Intent(RuntimeEnvironment.getApplication(), MyApplyActivity.class).putExtra("type", type);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last shown dialog once it is up and holds a view with this id. */
    static Dialog dialogWith(int id) {
        waitFor("a dialog with the view", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the shown confirmation (e.g. "确定驳回这条请假申请？") with its positive button; returns its message. */
    static String confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** Sets the shown date picker to the day (and, hour >= 0, the time) and confirms it. */
    static void date(LocalDate day, int hour, int minute) {
        Dialog d = dialogWith(R.id.main_mdp);
        MyDatePicker p = (MyDatePicker) d.findViewById(R.id.main_mdp);
        p.setDay(day.toString());
        if (hour >= 0) {
            p.setHourAndMiunte(hour, minute);
        }
        p.findViewById(R.id.tv_date_confirm).performClick();
        waitFor("the date dialog to close", () -> !d.isShowing());
    }

    /** Sets the shown year-and-month picker to this month and confirms it. */
    static void month(YearMonth month) {
        Dialog d = dialogWith(R.id.main_mdp);
        YearAndMonthPicker p = (YearAndMonthPicker) d.findViewById(R.id.main_mdp);
        p.setYearAndMonth(String.valueOf(month.getYear()), String.valueOf(month.getMonthValue()));
        p.findViewById(R.id.tv_date_confirm).performClick();
        waitFor("the month dialog to close", () -> !d.isShowing());
    }

    /**
     * Waits until a month screen (my trips, my overtime) has shown its first month: the count is
     * filled and an empty month has put its "暂无数据" view (300 ms later) in the list's place.
     */
    static void monthLoaded(ListView list, Supplier<String> count) {
        waitFor("the first month", () -> !count.get().isEmpty() && (list.getAdapter().getCount() > 0 || list.getParent() == null));
    }

    /** The Monday at least {@code weeks} weeks from today. */
    static LocalDate monday(int weeks) {
        LocalDate d = LocalDate.now().plusWeeks(weeks);
        while (d.getDayOfWeek() != DayOfWeek.MONDAY) {
            d = d.plusDays(1);
        }
        return d;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a MyApply tab once it holds a row with this applyId (null: any row). */
    static ListView rows(Fragment tab, String applyId) {
        ListView lv = tab.getView().findViewById(R.id.listView);
        waitFor("row " + applyId, () -> row(lv, applyId) >= 0);
        return lv;
    }

    static int row(ListView lv, String applyId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (applyId == null || applyId.equals(((MyApplyListBean) lv.getAdapter().getItem(i)).getApplyId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of this application in a MyApply tab and sets up the detail screen it opens. */
    static <T extends Activity> T open(FragmentActivity list, Fragment tab, String applyId, Class<T> type) {
        ListView lv = rows(tab, applyId);
        View v = lv.getAdapter().getView(row(lv, applyId), null, lv);
        v.findViewById(R.id.ll_send).performClick();
        return next(list, type);
    }

    /** The applications as the stand-in server holds them. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> applies() {
        return (List<Map<String, Object>>) StubServers.state().get("applies");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> users() {
        return (List<Map<String, Object>>) StubServers.state().get("users");
    }

    static Map<String, Object> apply(String id) {
        for (Map<String, Object> a : applies()) {
            if (id.equals(a.get("applyId"))) {
                return a;
            }
        }
        return null;
    }

    /** The application submitted last. */
    static Map<String, Object> newest() {
        return applies().get(applies().size() - 1);
    }

    static void waitToast(String text) {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }
}
