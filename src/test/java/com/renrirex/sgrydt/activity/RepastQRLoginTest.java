package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AccountSteps.row;
import static com.renrirex.sgrydt.activity.AccountSteps.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A catering sub-account logs in and gets only the meal QR (push registered); offline login. */
public class RepastQRLoginTest extends AppTestCase {

    @Test
    public void subAccountGetsTheMealQrAndRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity wrong = typeLogin("13900000001", "000000");
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        Intent next = logIn("13900000001", "123456");
        assertEquals(RepastQRActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        assertEquals("-1", SharedPrefUtil.getIdType(app));
        assertEquals("A1001-01", SharedPrefUtil.getString(app, "ACCOUNT_ID", ""));

        RepastQRActivity qr = Robolectric.buildActivity(RepastQRActivity.class, next).setup().get();
        assertEquals("就餐二维码", ((TextView) qr.findViewById(R.id.title_text)).getText().toString());
        assertEquals("退出", ((TextView) qr.findViewById(R.id.title_left_text)).getText().toString());
        assertEquals("修改密码", ((TextView) qr.findViewById(R.id.title_right_text)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.img_repastQRcode)).getDrawable());
        waitFor("the channel id on the server", () -> !SharedPrefUtil.getChannelId(app).isEmpty()
                && SharedPrefUtil.getChannelId(app).equals(row("subAccounts", "OWNER_ID", "13900000001").get("channelId")));
    }

    @Test
    public void offlineLoginNeedsASavedUserAndShowsTheQr() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_offline).getVisibility());
        fresh.findViewById(R.id.tv_offline).performClick();
        assertNull(shadowOf(fresh).peekNextStartedActivity());

        SharedPrefUtil.putUserId(app, "zhangsan");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_offline).getVisibility());
        login.findViewById(R.id.tv_offline).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", -1));

        RepastQRActivity qr = Robolectric.buildActivity(RepastQRActivity.class, next).setup().get();
        assertEquals("0", SharedPrefUtil.getIdType(app));
        assertNotNull(((ImageView) qr.findViewById(R.id.img_repastQRcode)).getDrawable());
        assertEquals(View.INVISIBLE, qr.findViewById(R.id.rl_title_right_button).getVisibility());
        assertTrue(qr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(qr.isFinishing());
    }
}
