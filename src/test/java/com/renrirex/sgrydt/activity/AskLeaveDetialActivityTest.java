package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyApplyListBean;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;

import org.junit.Test;

/** Leave detail (withdraw, modify), reject, revoke request and revoke approval. */
public class AskLeaveDetialActivityTest extends ApplyTestCase {

    static AskLeaveDetialActivity detail(MyApplyActivity list, boolean decidedTab, String id, String title) {
        if (decidedTab) {
            list.findViewById(R.id.rl_rightbtn).performClick();
        }
        AskLeaveDetialActivity d = open(list, decidedTab ? fragment(list, MyApplyFragmentSelect.class)
                : fragment(list, MyApplyFragmentHome.class), id, AskLeaveDetialActivity.class);
        waitFor(title, () -> title.equals(d.title_text.getText().toString()));
        waitForReplies();
        return d;
    }

    @Test
    public void applicantWithdrawsPendingLeave() {
        logIn("zhangsan", "123456");
        AskLeaveDetialActivity d = detail(start(MyApplyActivity.class, myApply(true)), false, "1002", "请假详情");
        assertEquals("事假", text(d, R.id.tv_askleave_type));
        assertEquals("2.0天", text(d, R.id.tv_totalTime));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_cancel).getVisibility());
        d.findViewById(R.id.rl_cancel).performClick();
        waitToast("撤回成功");
        assertEquals("4", apply("1002").get("statusC"));
    }

    @Test
    public void rejectedLeaveIsModifiedAndSentAgain() {
        logIn("lisi", "123456");
        AskLeaveDetialActivity approver = detail(start(MyApplyActivity.class, myApply(false)), false, "1002", "请假审批");
        ((EditText) approver.findViewById(R.id.ed_content)).setText("时间冲突");
        approver.findViewById(R.id.tv_approved_no).performClick();
        assertEquals("确定驳回这条请假申请？", confirm());
        waitToast("驳回成功");
        assertEquals("3", apply("1002").get("statusC"));

        logIn("zhangsan", "123456");
        AskLeaveDetialActivity d = detail(start(MyApplyActivity.class, myApply(true)), true, "1002", "请假详情");
        assertEquals("修改", d.title_right_text.getText().toString());
        d.findViewById(R.id.rl_title_right_button).performClick();
        AskLeaveActivity ask = next(d, AskLeaveActivity.class);
        waitForReplies();
        assertEquals("事假", text(ask, R.id.tv_askleave_type));
        assertEquals("2.0天", text(ask, R.id.tv_totalTime));
        assertEquals(text(d, R.id.tv_startDate), text(ask, R.id.tv_startDate));
        ask.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        ask.findViewById(R.id.tv_submit).performClick();
        waitFor("the new request", () -> "申请成功!".equals(toast()));
        assertEquals("2", newest().get("applyType"));
        assertEquals(16.0, ((Number) newest().get("appHours")).doubleValue(), 0);
        assertEquals("0", newest().get("statusC"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void approvedLeaveIsRevokedFromTheHomeMenu() {
        MainActivity main = startMain("zhangsan");
        MyApplyActivity list = start(MyApplyActivity.class, openHomeMenu(main, R.id.grid_work_menu, "销假"));
        ListView rows = rows(fragment(list, MyApplyFragmentSelect.class), "1001");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertEquals("1", ((MyApplyListBean) rows.getAdapter().getItem(i)).getType());
        }
        AskLeaveDetialActivity d = detail(list, true, "1001", "请假详情");
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_rollback).getVisibility());
        d.findViewById(R.id.tv_rollback).performClick();
        assertEquals("请输入销假原因", toast());
        ((EditText) d.findViewById(R.id.revoke_reason)).setText("提前返岗");
        d.findViewById(R.id.tv_rollback).performClick();
        assertEquals("请选择审批人", toast());
        d.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        d.findViewById(R.id.tv_rollback).performClick();
        waitFor("the revoke request", () -> "销假申请成功".equals(toast()));
        assertEquals("5", newest().get("type"));
        assertEquals("1001", newest().get("cancelVacationId"));
    }

    @Test
    public void approverApprovesRevoke() {
        logIn("wangwu", "123456");
        AskLeaveDetialActivity d = detail(start(MyApplyActivity.class, myApply(false)), false, "1009", "销假审批");
        assertEquals("提前返岗", text(d, R.id.revoke_reason_tv));
        assertEquals("年休假", text(d, R.id.tv_askleave_type));
        d.findViewById(R.id.tv_approved_ok).performClick();
        waitToast("审批成功");
        assertEquals("1", apply("1009").get("statusC"));
        assertEquals(true, apply("1008").get("revoked"));

        logIn("zhouba", "123456");
        detail(start(MyApplyActivity.class, myApply(true)), true, "1009", "销假详情");
    }
}
