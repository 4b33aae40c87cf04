package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AccountSteps.dialogWith;
import static com.renrirex.sgrydt.activity.AccountSteps.row;
import static com.renrirex.sgrydt.activity.AccountSteps.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login gate. No phone on the server (300) → first binding; another device (400) → verify the old number, then rebind. */
public class BindPhoneActivityTest extends AppTestCase {

    @Test
    public void noPhoneIsBoundFirstThenMainOpens() {
        LoginActivity login = typeLogin("zhaoliu", "123456");
        dialogWith("您还未绑定手机号，请先绑定手机号。").findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult started = nextForResult(login);
        assertEquals(BindPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("首次绑定手机", started.intent.getStringExtra("bindType"));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        TextView phone = bind.findViewById(R.id.phone);
        bind.findViewById(R.id.sendCodeBtn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        bind.findViewById(R.id.sendCodeBtn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        bindNumber(bind, "13800000004");

        assertEquals("13800000004", row("users", "userId", "zhaoliu").get("phoneNum"));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherDeviceVerifiesOldNumberThenRebinds() {
        LoginActivity login = typeLogin("sunqi", "123456");
        dialogWith("您登录的手机设备号与绑定的手机设备号不一致，是否重新绑定手机？").findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult toCheck = nextForResult(login);
        assertEquals(CheckPhoneNumberActivity.class.getName(), toCheck.intent.getComponent().getClassName());

        CheckPhoneNumberActivity check = Robolectric.buildActivity(CheckPhoneNumberActivity.class, toCheck.intent).setup().get();
        assertEquals("138****0005", ((TextView) check.findViewById(R.id.phone)).getText().toString());
        check.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        check.findViewById(R.id.sendCodeBtn).performClick();
        waitFor("the code to be sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) check.findViewById(R.id.code)).setText("123456");
        check.findViewById(R.id.confirmBtn).performClick();
        ShadowActivity.IntentForResult toBind = nextForResult(check);
        assertEquals("重新绑定手机", toBind.intent.getStringExtra("bindType"));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind.intent).setup().get();
        bindNumber(bind, "13800000015");
        shadowOf(check).receiveResult(toBind.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
        shadowOf(login).receiveResult(toCheck.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        assertEquals(DeviceUtils.getUniqueId(RuntimeEnvironment.getApplication()), row("users", "userId", "sunqi").get("deviceId"));
        Intent again = logIn("sunqi", "123456");
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }

    /** Sends a code to the number, types the seeded code and confirms; the screen closes with RESULT_OK. */
    private static void bindNumber(BindPhoneActivity bind, String number) {
        ((TextView) bind.findViewById(R.id.phone)).setText(number);
        ShadowToast.reset();
        bind.findViewById(R.id.sendCodeBtn).performClick();
        waitFor("the code to be sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        bind.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.code)).setText("123456");
        bind.findViewById(R.id.confirmBtn).performClick();
        waitFor("the binding", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity from) {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }
}
