package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.cancelOrder;
import static com.renrirex.sgrydt.activity.MealSteps.loaded;
import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.orderRow;
import static com.renrirex.sgrydt.activity.MealSteps.orders;
import static com.renrirex.sgrydt.activity.MealSteps.pick;
import static com.renrirex.sgrydt.activity.MealSteps.pickDay;
import static com.renrirex.sgrydt.activity.MealSteps.plus;
import static com.renrirex.sgrydt.activity.MealSteps.row;
import static com.renrirex.sgrydt.activity.MealSteps.serverOrders;
import static com.renrirex.sgrydt.activity.MealSteps.serviceTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.view.MyDatePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The service tab's set-meal ordering (订餐配置 → 菜品选择 → 确认订单信息); the order is then listed under 待扣 and can be cancelled. */
public class OnlineOrderingActivityTest extends AppTestCase {

    static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** 订餐配置 filled in step by step, each missing choice refused in the code's order; returns the menu screen. */
    private static SelectMenuActivity configure(MainActivity main, Runnable beforeMenu) {
        OnlineOrderingActivity ordering = open(main, main.findViewById(R.id.tv_online_ordering), OnlineOrderingActivity.class);
        loaded("the areas and meal types");
        TextView nextButton = ordering.findViewById(R.id.tv_next);
        nextButton.performClick();
        assertEquals("请先选择订餐时间", ShadowToast.getTextOfLatestToast());
        Dialog dateDialog = pickDay(ordering.findViewById(R.id.tv_time), day(-1));
        assertEquals("选择时间小于系统当前时间", ShadowToast.getTextOfLatestToast());
        ((MyDatePicker) dateDialog.findViewById(R.id.main_mdp)).setDay(day(2));
        dateDialog.findViewById(R.id.tv_date_confirm).performClick();
        assertEquals(day(2), ((TextView) ordering.findViewById(R.id.tv_time)).getText().toString());
        nextButton.performClick();
        assertEquals("请先选择订餐区域", ShadowToast.getTextOfLatestToast());
        pick(ordering.findViewById(R.id.tv_region), 0);
        nextButton.performClick();
        assertEquals("请先选择一级送餐点", ShadowToast.getTextOfLatestToast());
        pick(ordering.findViewById(R.id.tv_1address), 0);
        assertEquals("一号车间送餐点", ((TextView) ordering.findViewById(R.id.tv_1address)).getText().toString());
        nextButton.performClick();
        assertEquals("请先选择餐别", ShadowToast.getTextOfLatestToast());
        pick(ordering.findViewById(R.id.tv_mealtype), 1);
        assertEquals("午餐", ((TextView) ordering.findViewById(R.id.tv_mealtype)).getText().toString());
        beforeMenu.run();
        nextButton.performClick();
        return next(ordering, SelectMenuActivity.class);
    }

    @Test
    public void setMealOrderIsListedUnderPendingAndCanBeCancelled() {
        MainActivity main = serviceTab("zhangsan");
        SelectMenuActivity menu = configure(main, () -> { });
        ListView dishes = menu.findViewById(R.id.listView);
        waitFor("the set meals", () -> dishes.getAdapter().getCount() == 3);
        menu.findViewById(R.id.tv_btn_selectd).performClick();
        assertEquals("请先选择套餐", ShadowToast.getTextOfLatestToast());
        plus(row(dishes, 0), 2);
        plus(row(dishes, 1), 1);
        assertEquals("3份", ((TextView) menu.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("合计：￥43.00", ((TextView) menu.findViewById(R.id.tv_totalprice)).getText().toString());

        OrderConfirmActivity confirm = open(menu, menu.findViewById(R.id.tv_btn_selectd), OrderConfirmActivity.class);
        assertEquals("红烧肉套餐×2×15.0\n宫保鸡丁套餐×1×13.0", ((TextView) confirm.findViewById(R.id.tv_taocan)).getText().toString());
        assertEquals("43.00", ((TextView) confirm.findViewById(R.id.tv_total)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitFor("the order reply", () -> ShadowToast.showedToast("订单提交成功"));
        assertTrue(confirm.isFinishing() && menu.isFinishing());

        List<Map<String, Object>> placed = serverOrders("zhangsan");
        assertEquals(4 + 2, placed.size());
        Map<String, Object> mine = placed.get(4);
        assertEquals("0", mine.get("status"));
        assertEquals("WP01", mine.get("POINT_ID"));
        String id = (String) mine.get("MEAL_ORDER_ID");

        SubaccountOrderActivity orders = open(main, main.findViewById(R.id.tv_subaccount_order), SubaccountOrderActivity.class);
        ListView pending = orders(orders, 0);
        int pos = orderRow(pending, id);
        assertTrue(pos >= 0);
        cancelOrder(pending, pos, "临时出差");
        waitFor("the cancel reply", () -> ShadowToast.showedToast("订单取消成功"));
        assertEquals("Z", mine.get("status"));
        waitFor("the list without it", () -> orderRow(pending, id) < 0 && pending.getAdapter().getCount() > 0);
    }

    /** A menu load the server refuses (the canteen is gone) no longer leaves the loading dialog up for good. */
    @Test
    public void failedMenuLoadClosesTheLoadingDialog() {
        MainActivity main = serviceTab("zhangsan");
        configure(main, () -> ((List<?>) StubServers.state().get("canteens")).clear());
        waitFor("the failure", () -> ShadowToast.showedToast("食堂不存在"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
