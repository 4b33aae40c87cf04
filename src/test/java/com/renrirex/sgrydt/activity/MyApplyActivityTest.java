package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyApplyListBean;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.TreeSet;

/** My applications, my approvals (both tabs, the type filter) and batch approval. */
public class MyApplyActivityTest extends ApplyTestCase {

    static Set<String> ids(ListView lv) {
        Set<String> s = new TreeSet<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.add(((MyApplyListBean) lv.getAdapter().getItem(i)).getApplyId());
        }
        return s;
    }

    static void waitIds(ListView lv, String... expected) {
        Set<String> want = new TreeSet<>(java.util.Arrays.asList(expected));
        waitFor("rows " + want, () -> ids(lv).equals(want));
    }

    /** Opens "筛选", taps the given type boxes and confirms. */
    static void filter(MyApplyActivity a, int... boxes) {
        a.findViewById(R.id.rl_title_right_button).performClick();
        DrawerLayout drawer = a.findViewById(R.id.drawerlayout);
        waitFor("the filter drawer", () -> {
            drawer.computeScroll(); // the slide's frames
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        for (int box : boxes) {
            a.findViewById(box).findViewById(R.id.mycheckview).performClick();
        }
        a.findViewById(R.id.tv_select_confirm).performClick();
        waitFor("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.RIGHT);
        });
    }

    @Test
    public void recreatedScreenShowsOneList() {
        logIn("zhangsan", "123456");
        ActivityController<MyApplyActivity> c = Robolectric.buildActivity(MyApplyActivity.class, myApply(true)).setup();
        c.recreate();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyApplyFragmentHome).count());
    }

    @Test
    public void myApplicationsBothTabsAndTypeFilter() {
        logIn("zhangsan", "123456");
        MyApplyActivity a = start(MyApplyActivity.class, myApply(true));
        assertEquals("我的申请", a.title_text.getText().toString());
        waitIds(rows(fragment(a, MyApplyFragmentHome.class), null), "1002");
        a.findViewById(R.id.rl_rightbtn).performClick();
        ListView done = rows(fragment(a, MyApplyFragmentSelect.class), null);
        waitIds(done, "1001", "1003", "1004", "1011");
        filter(a, R.id.mybox_business_trip);
        waitIds(done, "1003");
        filter(a, R.id.mybox_business_trip, R.id.mybox_ask_leave, R.id.mybox_work_over_time);
        waitIds(done, "1001", "1004", "1011");
        filter(a, R.id.mybox_all_t);
        waitIds(done, "1001", "1003", "1004", "1011");
    }

    @Test
    public void myApprovalsPendingDecidedMakeUpFilterAndBack() {
        logIn("lisi", "123456");
        MyApplyActivity a = start(MyApplyActivity.class, myApply(false));
        assertEquals("我的审批", a.title_text.getText().toString());
        assertEquals("待我审批", text(a, R.id.rdb_confirmed));
        assertEquals("我已审批", text(a, R.id.rdb_unconfirmed));
        ListView pending = rows(fragment(a, MyApplyFragmentHome.class), null);
        waitIds(pending, "1002", "1005", "1007");
        assertEquals(View.GONE, fragment(a, MyApplyFragmentHome.class).getView().findViewById(R.id.bottom_layout).getVisibility());
        filter(a, R.id.mybox_replenish_card);
        waitIds(pending, "1005");
        a.findViewById(R.id.rl_rightbtn).performClick();
        waitIds(rows(fragment(a, MyApplyFragmentSelect.class), null), "1001", "1003", "1004", "1006", "1011");
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void batchRejectAndApproveFromHome() {
        MainActivity main = startMain("lisi");
        main.findViewById(R.id.ll_my_approved).performClick();
        MyApplyActivity a = next(main, MyApplyActivity.class);
        View tab = fragment(a, MyApplyFragmentHome.class).getView();
        ListView lv = rows(fragment(a, MyApplyFragmentHome.class), null);
        waitIds(lv, "1002", "1005", "1007");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bottom_layout).getVisibility());
        tab.findViewById(R.id.tv_approved_ok).performClick();
        assertEquals("请选择您要审批的申请", toast());
        lv.getAdapter().getView(row(lv, "1007"), null, lv).findViewById(R.id.checkbox).performClick();
        assertEquals("已选1个", text(tab, R.id.check_count));
        tab.findViewById(R.id.tv_approved_no).performClick();
        waitToast("批量驳回成功，共1条");
        assertEquals("3", apply("1007").get("statusC"));
        waitIds(lv, "1002", "1005");
        tab.findViewById(R.id.checkbox_select_all).performClick();
        assertEquals("已选2个", text(tab, R.id.check_count));
        ((EditText) tab.findViewById(R.id.ed_content)).setText("同意");
        tab.findViewById(R.id.tv_approved_ok).performClick();
        waitToast("批量审批成功，共2条");
        assertEquals("1", apply("1005").get("statusC"));
        assertEquals("1", apply("1002").get("statusC"));
    }
}
