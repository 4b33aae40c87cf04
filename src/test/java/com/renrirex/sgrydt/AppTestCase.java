package com.renrirex.sgrydt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.datasource.BaseDataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/**
 * Base of the app's tests: the stand-in servers run in this JVM (reached through stubs/hosts) and start
 * each test from their seed; {@link #waitFor} idles the main looper until the server's reply is handled.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Before
    public void resetServers() {
        StubServers.reset();
        BaseDataSource.SWITCHAPIURL = false;
        BaseDataSource.SWITCHAPIURLC = false;
    }

    /** Logs in on LoginActivity as a user types it and returns the Intent it starts next. */
    public static Intent logIn(String user, String password) {
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.ed_username)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the screen after login", () -> shadowOf(login).peekNextStartedActivity() != null);
        controller.pause().stop();
        return shadowOf(login).getNextStartedActivity();
    }

    /** MainActivity as the start reaches it for a seeded user (password 123456). */
    public static MainActivity startMain(String user) {
        Intent main = logIn(user, "123456");
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
