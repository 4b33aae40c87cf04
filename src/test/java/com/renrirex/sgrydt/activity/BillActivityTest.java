package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.view.YearAndMonthPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** Mine → 账单 lists the month's payments of the user and his sub-accounts with the month's totals. */
public class BillActivityTest extends AppTestCase {

    private static void pay(String loginId, String type, String time, double amount, String msg, String name) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("loginId", loginId);
        p.put("TYPE_CODE", type);
        p.put("PAY_TIME", time);
        p.put("PAY_AMOUNT", amount);
        p.put("PAY_MSG", msg);
        p.put("PAY_NAME", name);
        ((List<Map<String, Object>>) StubServers.state().get("payRecords")).add(p);
    }

    private static String text(BillActivity bill, int id) {
        return ((TextView) bill.findViewById(id)).getText().toString();
    }

    @Test
    public void monthTotalsAndRowsFollowTheChosenMonth() {
        YearMonth now = YearMonth.now();
        ((List<?>) StubServers.state().get("orders")).clear();
        ((List<?>) StubServers.state().get("payRecords")).clear();
        pay("zhangsan", "S", now + "-01T08:00:00", 300, "月度餐补", "张三");
        pay("zhangsan", "C", now + "-01T12:05:00", -12.5, "一号食堂消费", "张三");
        pay("zhangsan", "M", now + "-01T18:20:00", -23.8, "超市购物", "张三");
        pay("13900000001", "C", now + "-01T12:10:00", -10, "二号食堂消费", "张小明");
        pay("zhangsan", "S", now.minusMonths(1) + "-01T08:00:00", 300, "月度餐补", "张三");
        pay("zhangsan", "C", now.minusMonths(1) + "-15T12:03:00", -120, "一号食堂消费", "张三");

        MainActivity main = startMain("zhangsan");
        main.findViewById(R.id.foot_bar_mine).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        BillActivity bill = open(main, mine.findViewById(R.id.layout_money), BillActivity.class);
        waitFor("the month's totals", () -> text(bill, R.id.tv_pay).equals("本月支出: 36.3"));
        assertEquals("本月收入: 300", text(bill, R.id.tv_recv));
        assertEquals("子账户支出: 10", text(bill, R.id.tv_childpay));
        ListView list = bill.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("超市购物", ((TextView) row(list, 0).findViewById(R.id.tv_type)).getText().toString());

        bill.findViewById(R.id.work_over_time_before).performClick();
        waitFor("last month's totals", () -> text(bill, R.id.tv_pay).equals("本月支出: 120"));
        assertEquals("本月收入: 300", text(bill, R.id.tv_recv));
        assertEquals("子账户支出: 0", text(bill, R.id.tv_childpay));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(bill.findViewById(R.id.work_over_time_after).isClickable());

        if (now.getMonthValue() < 12) { // the picker offers no later month in December
            bill.findViewById(R.id.work_over_time_date).performClick();
            waitFor("the month picker", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.main_mdp) instanceof YearAndMonthPicker);
            Dialog d = ShadowDialog.getLatestDialog();
            ((YearAndMonthPicker) d.findViewById(R.id.main_mdp)).setYearAndMonth("" + now.getYear(), "" + (now.getMonthValue() + 1));
            d.findViewById(R.id.tv_date_confirm).performClick();
            assertEquals("选择时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
            assertEquals(2, list.getAdapter().getCount());
        }
    }
}
