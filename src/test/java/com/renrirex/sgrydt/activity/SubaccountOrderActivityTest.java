package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.cancelOrder;
import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.orderRow;
import static com.renrirex.sgrydt.activity.MealSteps.orders;
import static com.renrirex.sgrydt.activity.MealSteps.row;
import static com.renrirex.sgrydt.activity.MealSteps.serverOrders;
import static com.renrirex.sgrydt.activity.MealSteps.serviceTab;
import static com.renrirex.sgrydt.activity.OnlineOrderingActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MyOrderAdapter2;
import com.renrirex.sgrydt.bean.MyOrderBean;
import com.renrirex.sgrydt.fragment.PendingOrderFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/** 我的订单 (待扣 / 已扣 / 已作废) and cancelling an order, with the code's cancel time rule. */
public class SubaccountOrderActivityTest extends AppTestCase {

    private static Map<String, Object> order(String id) {
        for (Map<String, Object> o : serverOrders("zhangsan")) {
            if (id.equals(o.get("MEAL_ORDER_ID"))) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void pendingOrderIsCancelledWithAReasonAndListedAsVoid() {
        MainActivity main = serviceTab("zhangsan");
        SubaccountOrderActivity orders = open(main, main.findViewById(R.id.tv_subaccount_order), SubaccountOrderActivity.class);
        assertEquals("我的订单", ((TextView) orders.findViewById(R.id.title_text)).getText().toString());

        ListView paid = orders(orders, 1);
        View yesterday = row(paid, orderRow(paid, "MO1002"));
        assertEquals(View.GONE, yesterday.findViewById(R.id.rl_cancel).getVisibility());
        assertEquals("实际付", ((TextView) yesterday.findViewById(R.id.tv_payname)).getText().toString());

        ListView pending = orders(orders, 0);
        assertEquals(2, pending.getAdapter().getCount());
        int free = orderRow(pending, "MO1004");
        assertTrue(((MyOrderBean) pending.getAdapter().getItem(free)).isCookType());
        cancelOrder(pending, free, "");
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        assertEquals("0", order("MO1004").get("status"));

        cancelOrder(pending, free, "临时出差");
        waitFor("the cancel reply", () -> ShadowToast.showedToast("订单取消成功"));
        assertEquals("Z", order("MO1004").get("status"));
        assertEquals("临时出差", order("MO1004").get("MEMO_TEXT"));
        assertEquals("0", order("MO1001").get("status"));

        ListView cancelled = orders(orders, 2);
        waitFor("the cancelled order listed", () -> orderRow(cancelled, "MO1004") >= 0);
        View row = row(cancelled, orderRow(cancelled, "MO1004"));
        assertEquals("临时出差", ((TextView) row.findViewById(R.id.tv_cancel_reason)).getText().toString());
        assertEquals("已退款", ((TextView) row.findViewById(R.id.tv_payname)).getText().toString());
    }

    /** Re-created by the system: the lists come back, each tab's list once. */
    @Test
    public void recreatedScreenShowsEachListOnce() {
        MainActivity main = serviceTab("zhangsan");
        main.findViewById(R.id.tv_subaccount_order).performClick();
        waitFor("the orders screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<SubaccountOrderActivity> c = Robolectric.buildActivity(SubaccountOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        c.recreate();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PendingOrderFragment2 && ((PendingOrderFragment2) f).mytype == 1).count());
        assertEquals(2, orders(c.get(), 0).getAdapter().getCount());
    }

    /** 已扣 rows: no cancel before tomorrow; tomorrow's meal only before 15:00 today; later meals always. */
    @Test
    public void paidOrderCancelFollowsTheTimeRule() {
        ArrayList<MyOrderBean> rows = new ArrayList<>();
        for (int d = -1; d <= 2; d++) {
            MyOrderBean b = new MyOrderBean();
            b.setEatDate(day(d));
            b.setOrderDate(day(-3) + "T09:00:00");
            rows.add(b);
        }
        boolean beforeThree = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 15;
        MyOrderAdapter2 adapter = new MyOrderAdapter2(RuntimeEnvironment.getApplication(), rows, 1);
        int[] expected = {View.GONE, View.GONE, beforeThree ? View.VISIBLE : View.GONE, View.VISIBLE};
        for (int i = 0; i < rows.size(); i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(rows.get(i).getEatDate(), expected[i], row.findViewById(R.id.rl_cancel).getVisibility());
        }
        assertEquals(0, adapter.getTimeType(day(0)));
        assertEquals(1, adapter.getTimeType(day(1)));
        assertEquals(2, adapter.getTimeType(day(2)));
        assertEquals(-1, adapter.getTimeType("明天"));
        assertEquals(beforeThree, adapter.afternoon3Type());
    }
}
