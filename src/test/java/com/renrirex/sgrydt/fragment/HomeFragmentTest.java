package com.renrirex.sgrydt.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.LeaderDynamicActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.MyApplyActivity;
import com.renrirex.sgrydt.activity.RepastQRActivity;
import com.renrirex.sgrydt.adapter.MainMenuGridAdapter;
import com.renrirex.sgrydt.service.IBeaconService;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** Home builds its menus, counts, red dots and auto-dialogs from queryUser, and rebuilds them on refresh. */
public class HomeFragmentTest extends AppTestCase {

    static List<String> names(MainActivity main, int gridId) {
        List<String> l = new ArrayList<>();
        GridView grid = main.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            l.add(((MainMenuGridAdapter.MenuItemData) grid.getAdapter().getItem(i)).getMenuName());
        }
        return l;
    }

    static Dialog dialogWith(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.tv_message);
            if (d.isShowing() && tv != null && message.equals(tv.getText().toString())) {
                return d;
            }
        }
        throw new AssertionError("no dialog " + message);
    }

    @Test
    public void leaderSeesTheMenusHisRolesGive() {
        MainActivity main = startMain("lisi");
        assertEquals(asList("考勤", "补打", "请假", "销假", "出差", "我的团队", "考勤统计", "领导人员"), names(main, R.id.grid_work_menu));
        assertEquals(asList("就餐", "办事指南", "休息室门禁", "洗涤二维码"), names(main, R.id.grid_service_menu));
        assertEquals(View.GONE, main.findViewById(R.id.ll_other_layout).getVisibility());
        assertTrue(SharedPrefUtil.getBoolean(main, "batchSign", false));
        assertTrue(SharedPrefUtil.getBoolean(main, "batchApproval", false));
        assertEquals("3", ((TextView) main.findViewById(R.id.approvalNum)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.approvalDot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeDot).getVisibility());

        GridView work = main.findViewById(R.id.grid_work_menu);
        work.performItemClick(null, 7, 7);
        assertEquals(LeaderDynamicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        dialogWith("您有待审批信息，请尽快处理").findViewById(R.id.btn).performClick();
        Intent approvals = shadowOf(main).getNextStartedActivity();
        assertEquals(MyApplyActivity.class.getName(), approvals.getComponent().getClassName());
        assertFalse(approvals.getBooleanExtra("type", true));
    }

    @Test
    public void employeeWithoutRolesSeesOnlyTheCommonMenus() {
        MainActivity main = startMain("zhangsan");
        assertEquals(asList("考勤", "补打", "请假", "销假", "出差"), names(main, R.id.grid_work_menu));
        assertEquals(View.GONE, main.findViewById(R.id.ll_other_layout).getVisibility());
        assertFalse(SharedPrefUtil.getBoolean(main, "batchSign", true));
        assertEquals("0", ((TextView) main.findViewById(R.id.approvalNum)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.approvalDot).getVisibility());

        GridView service = main.findViewById(R.id.grid_service_menu);
        service.performItemClick(null, 0, 0);
        Intent meal = shadowOf(main).getNextStartedActivity();
        assertEquals(RepastQRActivity.class.getName(), meal.getComponent().getClassName());
        assertEquals(1, meal.getIntExtra("type", -1));
    }

    /** A refresh (pull or push) rebuilds the menus from the new roles; 考勤统计 is listed once for admin + attendance. */
    @SuppressWarnings("unchecked")
    @Test
    public void refreshRebuildsTheMenusFromNewRoles() {
        MainActivity main = startMain("lisi");
        Robolectric.buildService(IBeaconService.class).create();
        for (Object u : (List<Object>) StubServers.state().get("users")) {
            if ("lisi".equals(((Map<String, Object>) u).get("userId"))) {
                ((List<Object>) ((Map<String, Object>) u).get("roles")).addAll(asList("app_attendance", "app_inspection"));
            }
        }
        HomeFragment.sendHomeRefreshBroadcast(main);
        waitFor("the refreshed menus", () -> main.findViewById(R.id.ll_other_layout).getVisibility() == View.VISIBLE);
        assertEquals(asList("ibeacon设置"), names(main, R.id.menu_grid));
        assertEquals(asList("考勤", "补打", "请假", "销假", "出差", "我的团队", "考勤统计", "领导人员"), names(main, R.id.grid_work_menu));
    }
}
