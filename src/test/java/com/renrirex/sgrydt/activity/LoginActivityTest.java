package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An employee logs in and reaches MainActivity; the fields are checked first. */
public class LoginActivityTest extends AppTestCase {

    @Test
    public void employeeLogsInAndReachesMain() {
        Intent next = logIn("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhangsan", SharedPrefUtil.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals("1", SharedPrefUtil.getIdType(RuntimeEnvironment.getApplication()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("Home to show the user's menus", () -> main.findViewById(R.id.fragment_container) != null);
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) login.findViewById(R.id.ed_username)).setText("zhangsan");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }
}
