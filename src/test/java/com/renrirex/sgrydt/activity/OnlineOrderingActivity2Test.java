package com.renrirex.sgrydt.activity;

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
import static com.renrirex.sgrydt.activity.OnlineOrderingActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyOrderBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/**
 * The free-choice ordering (OnlineOrderingActivity2 → SelectMenuFreeActivity → OrderConfirmActivity2) with the
 * server's rules (at most one 大荤, two 素菜, SUM_MAX dishes, at least one 素菜) and its set price.
 */
public class OnlineOrderingActivity2Test extends AppTestCase {

    /** Lunch dishes of canteen CT01, in the server's order. */
    private static final int PAIGU = 0, LUYU = 1, FANQIE = 2, ROUSI = 3, SHISHU = 4, DOUFU = 5, HUANGGUA = 6, MIFAN = 7;

    private static SelectMenuFreeActivity freeMenu(MainActivity main) {
        OnlineOrderingActivity2 ordering = open(main, main.findViewById(R.id.tv_online_ordering2), OnlineOrderingActivity2.class);
        loaded("the areas and meal types");
        pickDay(ordering.findViewById(R.id.tv_time), day(3));
        pick(ordering.findViewById(R.id.tv_region), 0);
        pick(ordering.findViewById(R.id.tv_1address), 0);
        pick(ordering.findViewById(R.id.tv_mealtype), 1);
        ordering.findViewById(R.id.tv_next).performClick();
        SelectMenuFreeActivity menu = next(ordering, SelectMenuFreeActivity.class);
        ListView dishes = menu.findViewById(R.id.listView);
        waitFor("the dishes", () -> dishes.getAdapter().getCount() == 9);
        return menu;
    }

    private static void tap(ListView dishes, int dish, int id) {
        row(dishes, dish).findViewById(R.id.amount_view).findViewById(id).performClick();
    }

    @Test
    public void rulesAreCheckedAndTheOrderCostsTheSetPrice() {
        ((Map<String, Object>) StubServers.state().get("zxRule")).put("SUM_MAX", 4);
        MainActivity main = serviceTab("zhangsan");
        SelectMenuFreeActivity menu = freeMenu(main);
        ListView dishes = menu.findViewById(R.id.listView);
        TextView submit = menu.findViewById(R.id.tv_btn_selectd);

        plus(row(dishes, PAIGU), 1);
        plus(row(dishes, LUYU), 1);
        assertEquals("大荤最多选一种", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isEnabled());
        tap(dishes, LUYU, R.id.btnDecrease);
        assertTrue(submit.isEnabled());

        plus(row(dishes, FANQIE), 1);
        plus(row(dishes, MIFAN), 1);
        submit.performClick();
        assertEquals("最少选择一种素菜", ShadowToast.getTextOfLatestToast());

        plus(row(dishes, SHISHU), 1);
        plus(row(dishes, DOUFU), 1);
        plus(row(dishes, HUANGGUA), 1);
        assertEquals("最多选4个菜品，现已超出", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_remind).getVisibility());
        assertFalse(submit.isEnabled());
        ((Map<String, Object>) StubServers.state().get("zxRule")).put("SUM_MAX", 20);
        menu.finish();

        menu = freeMenu(main);
        dishes = menu.findViewById(R.id.listView);
        plus(row(dishes, SHISHU), 1);
        plus(row(dishes, DOUFU), 1);
        plus(row(dishes, HUANGGUA), 1);
        assertEquals("素菜最多选两种", ShadowToast.getTextOfLatestToast());
        tap(dishes, HUANGGUA, R.id.btnDecrease);
        plus(row(dishes, PAIGU), 1);
        plus(row(dishes, FANQIE), 1);
        plus(row(dishes, MIFAN), 1);
        assertEquals("已选：5", ((TextView) menu.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("合计：￥12.0", ((TextView) menu.findViewById(R.id.tv_totalprice)).getText().toString());

        OrderConfirmActivity2 confirm = open(menu, menu.findViewById(R.id.tv_btn_selectd), OrderConfirmActivity2.class);
        assertEquals("12.00", ((TextView) confirm.findViewById(R.id.tv_total)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitFor("the order reply", () -> ShadowToast.showedToast("订单提交成功"));

        List<Map<String, Object>> placed = serverOrders("zhangsan");
        assertEquals(4 + 1, placed.size());
        Map<String, Object> mine = placed.get(4);
        assertEquals("2", mine.get("COOKBOOK_TYPE"));
        assertEquals(5, ((List<?>) mine.get("items")).size());

        SubaccountOrderActivity orders = open(main, main.findViewById(R.id.tv_subaccount_order), SubaccountOrderActivity.class);
        ListView pending = orders(orders, 0);
        MyOrderBean listed = (MyOrderBean) pending.getAdapter().getItem(orderRow(pending, (String) mine.get("MEAL_ORDER_ID")));
        assertTrue(listed.isCookType());
        assertEquals(5, listed.getMealList().size());
        assertEquals(12.0, listed.getTotalPrice(), 0.001);
    }
}
