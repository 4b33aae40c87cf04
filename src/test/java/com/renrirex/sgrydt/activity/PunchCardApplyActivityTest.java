package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.view.MyDatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** A make-up punch for one missing record (PunchCardApplyActivity, opened from the record calendar). */
public class PunchCardApplyActivityTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    static Map<String, Object> lastMakeUp(String user) {
        Map<String, Object> last = null;
        for (Map<String, Object> a : (List<Map<String, Object>>) StubServers.state().get("applies")) {
            if ("4".equals(a.get("type")) && user.equals(a.get("userId"))) last = a;
        }
        return last;
    }

    @Test
    public void makeUpNeedsApproverReasonAndAPastTimeThenIsStored() {
        logIn("zhangsan", "123456");
        String day = workday(-6).format(DAY);
        PunchCardApplyActivity a = Robolectric.buildActivity(PunchCardApplyActivity.class, new Intent()
                .putExtra("isInOut", "1").putExtra("signedTime", day + " 08:00").putExtra("memoText", "")).setup().get();
        waitForReplies();
        TextView time = a.findViewById(R.id.punch_card_apply_in_time);
        assertEquals("签到", ((TextView) a.findViewById(R.id.punch_card_apply_in_style)).getText().toString());

        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_approver).performClick();
        pickWheel(0);
        assertEquals("李四", ((TextView) a.findViewById(R.id.tv_approver)).getText().toString());
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入缺卡原因", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.punch_card_apply_in_time).performClick();
        Dialog picker = dialog();
        ((MyDatePicker) picker.findViewById(R.id.main_mdp)).setDay(LocalDate.now().plusDays(1).format(DAY));
        picker.findViewById(R.id.tv_date_confirm).performClick();
        assertEquals("所选时间不能在当前时间之后", ShadowToast.getTextOfLatestToast());
        assertEquals(day + " 08:00", time.getText().toString());

        a.findViewById(R.id.tv_reason).performClick();
        pickWheel(3); // after the server's three reasons: 其它事由, typed in
        ((EditText) a.findViewById(R.id.ed_reason)).setText("门禁卡丢失");
        a.findViewById(R.id.btn_commit).performClick();
        waitForReplies();
        assertEquals("签到申请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        Map<String, Object> stored = lastMakeUp("zhangsan");
        assertEquals(day + " 08:00:00", stored.get("signedTime"));
        assertEquals("1", stored.get("isInOut"));
        assertEquals("门禁卡丢失", stored.get("reasonText"));
        assertEquals("0", stored.get("statusC"));
        assertEquals("lisi", ((Map<?, ?>) ((List<?>) stored.get("audit")).get(0)).get("userId"));
    }
}
