package com.renrirex.sgrydt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Mine's 退出登录 clears the saved session and opens a blank Login. */
public class LogoutTest extends AppTestCase {

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain("zhangsan");
        waitFor("push registration", () -> !SharedPrefUtil.getChannelId(app).isEmpty());
        main.findViewById(R.id.foot_bar_mine).performClick();
        main.findViewById(R.id.btn_logout).performClick();

        assertEquals("", SharedPrefUtil.getUserId(app));
        assertEquals("", SharedPrefUtil.getUserPwd(app));
        assertEquals("", SharedPrefUtil.getChannelId(app));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.ed_username)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.tv_offline).getVisibility());
    }
}
