package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Map;

/** Trip apply, its detail (approve, reject, withdraw, modify) and my trips. */
public class BusinessTripActivityTest extends ApplyTestCase {

    static BusinessTripDetailsActivity detail(String user, boolean type, boolean decidedTab, String id, String title) {
        logIn(user, "123456");
        MyApplyActivity list = start(MyApplyActivity.class, myApply(type));
        if (decidedTab) {
            list.findViewById(R.id.rl_rightbtn).performClick();
        }
        BusinessTripDetailsActivity d = open(list, decidedTab ? fragment(list, MyApplyFragmentSelect.class)
                : fragment(list, MyApplyFragmentHome.class), id, BusinessTripDetailsActivity.class);
        waitFor(title, () -> title.equals(d.title_text.getText().toString()));
        waitForReplies();
        return d;
    }

    @Test
    public void tripIsAppliedApprovedAndCountedInMyTrips() {
        MainActivity main = startMain("zhangsan");
        BusinessTripActivity trip = start(BusinessTripActivity.class, openHomeMenu(main, R.id.grid_work_menu, "出差"));
        LocalDate first = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        ((EditText) trip.findViewById(R.id.ed_address)).setText("上海");
        trip.findViewById(R.id.tv_startDate).performClick();
        date(first, -1, 0);
        trip.findViewById(R.id.tv_endDate).performClick();
        date(first.plusDays(1), -1, 0);
        assertEquals("2天", text(trip, R.id.ed_totalTime));
        trip.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        ((EditText) trip.findViewById(R.id.ed_reason)).setText("设备验收");
        trip.findViewById(R.id.tv_submit).performClick();
        waitFor("the submission", () -> "申请成功!".equals(toast()));
        Map<String, Object> t = newest();
        String id = (String) t.get("applyId");
        assertEquals(first + " 00:00:00", t.get("beginTime"));
        assertEquals(first.plusDays(1) + " 23:59:59", t.get("endTime"));
        assertEquals(2.0, ((Number) t.get("appHours")).doubleValue(), 0);

        BusinessTripDetailsActivity d = detail("lisi", false, false, id, "出差审批");
        assertEquals("上海", text(d, R.id.tv_address));
        assertEquals("2天", text(d, R.id.tv_totalTime));
        d.findViewById(R.id.tv_approved_ok).performClick();
        waitToast("审批成功");
        assertEquals("1", apply(id).get("statusC"));

        detail("zhangsan", true, true, id, "出差详情");
        MyBusinessTripActivity mine = start(MyBusinessTripActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBusinessTripActivity.class));
        ListView rows = mine.findViewById(R.id.listView);
        monthLoaded(rows, () -> text(mine, R.id.business_num));
        mine.findViewById(R.id.business_date).performClick();
        month(YearMonth.from(first));
        waitFor("that month", () -> text(mine, R.id.business_num).equals("1次") && rows.getParent() != null);
        assertEquals("2天", text(mine, R.id.business_days));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("上海", text(row, R.id.business_end));
        assertEquals("2", text(row, R.id.business_go_back_num));
    }

    @Test
    public void tripChecksPlaceDatesApproverReasonAndWithdraw() {
        logIn("zhangsan", "123456");
        BusinessTripActivity trip = start(BusinessTripActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessTripActivity.class));
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("出差地点必填", toast());
        ((EditText) trip.findViewById(R.id.ed_address)).setText("北京");
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("开始时间必填", toast());
        LocalDate day = monday(3);
        trip.findViewById(R.id.tv_startDate).performClick();
        date(day, -1, 0);
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("结束时间必填", toast());
        trip.findViewById(R.id.tv_endDate).performClick();
        date(day.minusDays(1), -1, 0);
        assertEquals("开始时间大于结束时间！", toast());
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("开始时间大于结束时间", toast());
        trip.findViewById(R.id.tv_endDate).performClick();
        date(day, -1, 0);
        assertEquals("1天", text(trip, R.id.ed_totalTime));
        trip.findViewById(R.id.tv_endDate).performClick();
        date(day.plusDays(2), -1, 0);
        assertEquals("3天", text(trip, R.id.ed_totalTime));
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("审批人必须选择", toast());
        trip.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(1);
        trip.findViewById(R.id.tv_submit).performClick();
        assertEquals("出差事由必填", toast());
        ((EditText) trip.findViewById(R.id.ed_reason)).setText("参加培训");
        trip.findViewById(R.id.tv_submit).performClick();
        waitFor("the submission", () -> "申请成功!".equals(toast()));
        String id = (String) newest().get("applyId");
        assertEquals(3.0, ((Number) newest().get("appHours")).doubleValue(), 0);

        BusinessTripDetailsActivity d = detail("zhangsan", true, false, id, "出差详情");
        d.findViewById(R.id.rl_cancel).performClick();
        waitToast("撤回成功");
        assertEquals("4", apply(id).get("statusC"));
    }

    @Test
    public void returnedTripIsModifiedSentAgainAndRejected() {
        BusinessTripDetailsActivity d = detail("zhangsan", true, true, "1003", "出差详情");
        assertEquals("修改", d.title_right_text.getText().toString());
        d.findViewById(R.id.rl_title_right_button).performClick();
        BusinessTripActivity trip = next(d, BusinessTripActivity.class);
        assertEquals("上海", text(trip, R.id.ed_address));
        assertEquals("2天", text(trip, R.id.ed_totalTime));
        assertEquals("设备验收", text(trip, R.id.ed_reason));
        trip.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        trip.findViewById(R.id.tv_submit).performClick();
        waitFor("the new request", () -> "申请成功!".equals(toast()));
        assertTrue(d.isFinishing());
        Map<String, Object> t = newest();
        String id = (String) t.get("applyId");
        assertEquals(apply("1003").get("beginTime"), t.get("beginTime"));
        assertEquals(2.0, ((Number) t.get("appHours")).doubleValue(), 0);

        BusinessTripDetailsActivity approver = detail("lisi", false, false, id, "出差审批");
        approver.findViewById(R.id.tv_approved_no).performClick();
        assertEquals("确定驳回这条出差申请？", confirm());
        waitToast("驳回成功");
        assertEquals("3", apply(id).get("statusC"));
    }
}
