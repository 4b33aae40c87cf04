package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** A make-up punch's detail, approved, rejected, modified and cancelled (OvertimeApplyDetailsActivity). */
public class OvertimeApplyDetailsActivityTest extends AppTestCase {

    /** The detail as a Messages item or a MyApply row opens it, for the user logged in. */
    private OvertimeApplyDetailsActivity open(String applyId) {
        OvertimeApplyDetailsActivity a = Robolectric.buildActivity(OvertimeApplyDetailsActivity.class,
                new Intent().putExtra("applyId", applyId).putExtra("approved", false)).setup().get();
        waitForReplies();
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> apply(String id) {
        for (Map<String, Object> a : (List<Map<String, Object>>) StubServers.state().get("applies")) {
            if (id.equals(a.get("applyId"))) return a;
        }
        return null;
    }

    @Test
    public void approverApprovesAndTheApplicantsListShowsItApproved() {
        // seed 1005: wujiu's missing sign-in, pending with lisi
        String signed = apply("1005").get("signedTime").toString().substring(0, 16);
        logIn("lisi", "123456");
        OvertimeApplyDetailsActivity a = open("1005");
        assertEquals("补打审批", text(a, R.id.title));
        assertEquals("签到", text(a, R.id.signedWays));
        assertEquals(signed, text(a, R.id.signedTime));
        assertTrue(a.findViewById(R.id.approved_bottom).isShown());
        ((EditText) a.findViewById(R.id.ed_content)).setText("同意补打");
        a.findViewById(R.id.tv_approved_ok).performClick();
        waitForReplies();
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("1", apply("1005").get("statusC"));

        logIn("wujiu", "123456");
        MyApplyActivity list = Robolectric.buildActivity(MyApplyActivity.class, new Intent().putExtra("type", true)).setup().get();
        list.findViewById(R.id.rdb_unconfirmed).performClick();
        waitForReplies();
        assertTrue(shows(list.getWindow().getDecorView(), "补打时间：" + signed));
    }

    @Test
    public void rejectedMakeUpIsModifiedWithItsOwnReasonAndTheNewOneCancelled() {
        apply("1005").put("reasonText", "门禁卡丢失"); // wujiu had typed his own reason (其它事由)
        logIn("lisi", "123456");
        OvertimeApplyDetailsActivity a = open("1005");
        a.findViewById(R.id.tv_approved_no).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定驳回这条补打申请？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForReplies();
        assertEquals("驳回成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", apply("1005").get("statusC"));

        logIn("wujiu", "123456");
        a = open("1005");
        assertEquals("补打详情", text(a, R.id.title));
        assertFalse(a.findViewById(R.id.rl_cancel).isShown());
        assertEquals("修改", text(a, R.id.text_right));
        a.findViewById(R.id.text_right).performClick();
        Intent modify = shadowOf(a).getNextStartedActivity();
        assertEquals(PunchCardApplyActivity.class.getName(), modify.getComponent().getClassName());

        PunchCardApplyActivity form = Robolectric.buildActivity(PunchCardApplyActivity.class, modify).setup().get();
        waitForReplies();
        assertEquals("其它事由", text(form, R.id.tv_reason));
        assertEquals("门禁卡丢失", text(form, R.id.ed_reason));
        form.findViewById(R.id.tv_approver).performClick();
        pickWheel(0);
        form.findViewById(R.id.btn_commit).performClick();
        waitForReplies();
        assertEquals("签到申请成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> again = PunchCardApplyActivityTest.lastMakeUp("wujiu");
        assertNotEquals("1005", again.get("applyId"));
        assertEquals("门禁卡丢失", again.get("reasonText"));
        assertEquals(apply("1005").get("signedTime"), again.get("signedTime"));

        a = open(again.get("applyId").toString());
        assertTrue(a.findViewById(R.id.rl_cancel).isShown());
        a.findViewById(R.id.rl_cancel).performClick();
        waitForReplies();
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", again.get("statusC"));
    }
}
