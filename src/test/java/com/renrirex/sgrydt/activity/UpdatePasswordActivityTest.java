package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AccountSteps.dialogWith;
import static com.renrirex.sgrydt.activity.AccountSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login password (from Mine and forced from Home) and the catering sub-account's payment password. */
public class UpdatePasswordActivityTest extends AppTestCase {

    @Test
    public void mineChangesLoginPasswordCheckingTheTypedOldOne() {
        MainActivity main = startMain("zhangsan");
        main.findViewById(R.id.foot_bar_mine).performClick();
        main.findViewById(R.id.rl_pwd_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("Login", next.getStringExtra("modifyType"));
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, update.findViewById(R.id.rl_title_left_button).getVisibility());

        update.findViewById(R.id.tv_btn_update).performClick();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(update, "123456", "abcdef", "abcdeg");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(update, "123456", "abc", "abc");
        assertEquals("密码长度必须大于等于6位,小于20位", ShadowToast.getTextOfLatestToast());

        // a wrong old password is refused by the server (the typed one is sent, not the stored one)
        type(update, "654321", "newpass1", "newpass1");
        waitFor("the server's answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", row("users", "userId", "zhangsan").get("password"));

        type(update, "123456", "newpass1", "newpass1");
        waitFor("the change", update::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("newpass1", row("users", "userId", "zhangsan").get("password"));
        assertEquals("newpass1", SharedPrefUtil.getUserPwd(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstLoginForcesTheChange() {
        MainActivity main = startMain("zhengshi");
        Dialog forced = dialogWith("首次登录必须修改密码");
        forced.findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra("mustFlag", false));
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, started.intent).setup().get();
        assertEquals(View.INVISIBLE, update.findViewById(R.id.rl_title_left_button).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        type(update, "123456", "newpass1", "newpass1");
        waitFor("the change", update::isFinishing);
        assertEquals("N", row("users", "userId", "zhengshi").get("isFirst"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the forced dialog to close", () -> !forced.isShowing());
    }

    @Test
    public void passwordOlderThanThreeMonthsAsksForTheChange() {
        MainActivity main = startMain("zhouba");
        dialogWith("您已经超过3个月未改密码，请尽快修改").findViewById(R.id.btn).performClick();
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra("mustFlag", false));
    }

    @Test
    public void subAccountChangesPaymentPassword() {
        Intent qr = logIn("13900000001", "123456");
        RepastQRActivity repast = Robolectric.buildActivity(RepastQRActivity.class, qr).setup().get();
        assertEquals(View.VISIBLE, repast.findViewById(R.id.rl_title_right_button).getVisibility());
        repast.findViewById(R.id.rl_title_right_button).performClick();
        Intent next = shadowOf(repast).getNextStartedActivity();
        assertEquals(null, next.getStringExtra("modifyType"));
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();

        type(update, "111111", "654321", "654321");
        assertEquals("旧密码不正确，请检查", ShadowToast.getTextOfLatestToast());
        type(update, "123456", "654321", "654320");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(update, "123456", "654321", "654321");
        waitFor("the change", update::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", row("subAccounts", "OWNER_ID", "13900000001").get("PAY_PSWD"));
        assertEquals("654321", SharedPrefUtil.getUserPwd(RuntimeEnvironment.getApplication()));
    }

    private static void type(UpdatePasswordActivity update, String old, String pwd, String confirm) {
        ((EditText) update.findViewById(R.id.ed_oldpassword)).setText(old);
        ((EditText) update.findViewById(R.id.ed_password)).setText(pwd);
        ((EditText) update.findViewById(R.id.ed_cpassword)).setText(confirm);
        update.findViewById(R.id.tv_btn_update).performClick();
    }
}
