package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The saved login that SplashActivity's routing reads back (first-run tips already seen). */
public class SplashActivityTest extends AppTestCase {

    private static String route() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SharedPrefUtil.putBoolean(app, "firstGuide", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing()); // Back from the next screen leaves the app
        return next.getComponent().getShortClassName().replace(".activity.", "");
    }

    @Test
    public void savedLoginRoutesTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("LoginActivity", route());

        // a login saves the user and the password: the start goes through Login (which logs in again)
        logIn("zhangsan", "123456");
        assertEquals("LoginActivity", route());

        // a user kept without a password: the start reloads him (queryUser) and opens Main
        SharedPrefUtil.putUserId(app, "lisi");
        SharedPrefUtil.putUserPwd(app, "");
        assertEquals("MainActivity", route());
        assertEquals("李四", UserInfo.getInstance().getFullName());

        // the server no longer knows him: its message, then Login
        SharedPrefUtil.putUserId(app, "nobody");
        assertEquals("LoginActivity", route());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
