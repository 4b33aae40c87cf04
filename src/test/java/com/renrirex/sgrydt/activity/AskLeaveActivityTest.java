package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.Map;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickerActivity;

/** Leave apply and its approval: the form, its checks, the photo proof and the approver's decision. */
public class AskLeaveActivityTest extends ApplyTestCase {

    /** Picks one photo through the photo-picker stand-in and hands its result back to the form. */
    static void addPhoto(AskLeaveActivity ask) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "proof.png"));
        ask.findViewById(R.id.img_addphoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        shadowOf(ask).getNextStartedActivity();
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick.intent);
        View root = picker.findViewById(android.R.id.content);
        ((GridView) find(root, GridView.class, null)).performItemClick(null, 0, 0);
        find(root, TextView.class, "完成").performClick();
        shadowOf(ask).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void sickLeaveWithPhotoIsApprovedByLisiAndSeenByZhangsan() throws Exception {
        MainActivity main = startMain("zhangsan");
        AskLeaveActivity ask = start(AskLeaveActivity.class, openHomeMenu(main, R.id.grid_work_menu, "请假"));
        waitFor("the balances", () -> text(ask, R.id.tv_annual_leave).equals("年假：10天"));
        waitForReplies();
        ask.findViewById(R.id.tv_askleave_type).performClick();
        pickWheel(0);
        assertEquals("病假", text(ask, R.id.tv_askleave_type));
        LocalDate monday = monday(4);
        ask.findViewById(R.id.tv_startDate).performClick();
        date(monday, -1, 0);
        ask.findViewById(R.id.tv_endDate).performClick();
        date(monday.plusDays(2), -1, 0);
        waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("3天"));
        ask.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        assertEquals("李四", text(ask, R.id.tv_leaderuser));
        ((EditText) ask.findViewById(R.id.ed_reason)).setText("发烧就医");
        addPhoto(ask);
        ask.findViewById(R.id.tv_submit).performClick();
        waitFor("the submission", () -> "申请成功!".equals(toast()));
        Map<String, Object> leave = newest();
        String id = (String) leave.get("applyId");
        assertEquals("1", leave.get("applyType"));
        assertEquals(24.0, ((Number) leave.get("appHours")).doubleValue(), 0);
        assertEquals("upload/leave/" + id + "_1.jpg", leave.get("applyReasonUrl"));

        logIn("lisi", "123456");
        MyApplyActivity approvals = start(MyApplyActivity.class, myApply(false));
        AskLeaveDetialActivity detail = open(approvals, fragment(approvals, MyApplyFragmentHome.class), id, AskLeaveDetialActivity.class);
        waitFor("the approver's view", () -> "请假审批".equals(detail.title_text.getText().toString()));
        waitForReplies();
        assertEquals("注：申请人工号：zhangsan  部门：生产部", text(detail, R.id.tv_apply_user));
        assertEquals("3.0天", text(detail, R.id.tv_totalTime));
        detail.findViewById(R.id.tv_approved_ok).performClick();
        waitToast("审批成功");
        assertEquals("1", apply(id).get("statusC"));

        logIn("zhangsan", "123456");
        MyApplyActivity mine = start(MyApplyActivity.class, myApply(true));
        mine.findViewById(R.id.rl_rightbtn).performClick();
        AskLeaveDetialActivity seen = open(mine, fragment(mine, MyApplyFragmentSelect.class), id, AskLeaveDetialActivity.class);
        waitFor("the applicant's view", () -> "请假详情".equals(seen.title_text.getText().toString()));
        assertEquals(View.VISIBLE, seen.findViewById(R.id.revoke_content_layout).getVisibility());
        assertEquals(View.GONE, seen.findViewById(R.id.approved_bottom).getVisibility());
    }

    @Test
    public void leaveChecksRestDayApproverProofPhotosAndAnnualBalance() {
        for (Map<String, Object> u : users()) {
            if ("zhangsan".equals(u.get("userId"))) {
                u.put("useDaysOff", 10);
            }
        }
        logIn("zhangsan", "123456");
        AskLeaveActivity ask = start(AskLeaveActivity.class, new Intent(RuntimeEnvironment.getApplication(), AskLeaveActivity.class));
        waitFor("the balances", () -> text(ask, R.id.tv_laveday).equals("今年年假剩余：0天"));
        waitForReplies();
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("请假类型必选", toast());
        ask.findViewById(R.id.tv_startDate).performClick();
        assertEquals("请先选择请假类型", toast());

        ask.findViewById(R.id.tv_askleave_type).performClick();
        pickWheel(9);
        LocalDate saturday = monday(4).plusDays(5);
        ask.findViewById(R.id.tv_startDate).performClick();
        date(saturday, -1, 0);
        ask.findViewById(R.id.tv_endDate).performClick();
        date(saturday, -1, 0);
        waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("0天"));
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("休息日不需要需请假", toast());
        ask.findViewById(R.id.tv_endDate).performClick();
        date(saturday.plusDays(2), -1, 0);
        waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("1天"));
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("请假事由必填", toast());
        ((EditText) ask.findViewById(R.id.ed_reason)).setText("家中有事");
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("审批人必须选择", toast());

        // wheel rows of 病假, 探亲假, 奖励产假, 享受生育津贴产假: each needs a proof photo, and its tip says so
        int[] rows = {0, 7, 9, 10};
        String[] tips = {"注：5 天及以上的病假还须提供病历及医药费收据", "注：探亲假需提供探亲对象的所在地证明", "注：奖励产假需提供证明", "注：享受生育津贴产假需提供证明"};
        for (int k = 0; k < rows.length; k++) {
            ask.findViewById(R.id.tv_askleave_type).performClick();
            pickWheel(rows[k]);
            assertEquals(tips[k], text(ask, R.id.tv_tip));
            assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_tip).getVisibility());
            waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("1天"));
            ask.findViewById(R.id.tv_leaderuser).performClick();
            pickWheel(0);
            ask.findViewById(R.id.tv_submit).performClick();
            assertEquals(text(ask, R.id.tv_askleave_type) + "需上传凭证照片", toast());
        }

        ask.findViewById(R.id.tv_askleave_type).performClick();
        pickWheel(2);
        waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("1天"));
        ask.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("申请年假数大于可休年假数", toast());

        ask.findViewById(R.id.tv_askleave_type).performClick();
        pickWheel(1);
        assertEquals(View.INVISIBLE, ask.findViewById(R.id.tv_tip).getVisibility());
        waitFor("the day count", () -> text(ask, R.id.tv_totalTime).equals("1天"));
        ask.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(1);
        ask.findViewById(R.id.tv_submit).performClick();
        waitFor("the submission", () -> "申请成功!".equals(toast()));
        assertEquals("2", newest().get("applyType"));
        assertEquals(8.0, ((Number) newest().get("appHours")).doubleValue(), 0);
    }

    /** The half-day rule of the typed day count (a multiple of 0.5, 8 hours a day). */
    @Test
    public void dayCountsAreHalfDayMultiplesOfEightHours() {
        logIn("zhangsan", "123456");
        AskLeaveActivity ask = start(AskLeaveActivity.class, new Intent(RuntimeEnvironment.getApplication(), AskLeaveActivity.class));
        assertEquals(4.0, ask.getHour(0, 0), 0);
        assertEquals(24.0, ask.getHour(3, 0), 0);
        assertEquals(20.0, ask.getHour(6, 2.5), 0);
        assertEquals(-1.0, ask.getHour(6, 1.3), 0);
        assertEquals("请假至少半天，输入数字必须为0.5倍数", toast());
    }
}
