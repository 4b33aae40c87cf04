package com.renrirex.sgrydt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.datasource.BaseDataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/**
 * Base of the app's tests: the stand-in servers run in this JVM (reached through stubs/hosts) and start
 * each test from their seed; {@link #waitFor} idles the main looper until the server's reply is handled.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    /** External storage stays one folder, as on a phone: FilePathUtil keeps the path it saw first. */
    private static File external;

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Before
    public void resetServers() throws IOException {
        if (external == null) {
            external = Files.createTempDirectory("sgrydt-external").toFile();
        }
        try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(external.toPath())) {
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(external.toPath())).forEach(p -> p.toFile().delete());
        }
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        freshEventBus();
        StubServers.reset();
        BaseDataSource.SWITCHAPIURL = false;
        BaseDataSource.SWITCHAPIURLC = false;
    }

    /** Replies still on the way are handled while this test's screens still stand, not in the next test. */
    @After
    public void handleLateReplies() {
        okhttp3.Dispatcher calls = com.renrirex.sgrydt.net.NetWork.getInstance().okHttpClient.dispatcher();
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens of earlier tests are never destroyed: they must not hear this test's events. */
    private static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in on LoginActivity as a user types it and returns the Intent it starts next. */
    public static Intent logIn(String user, String password) {
        // as after a log-out: no saved password to log the previous user in again, no reply of his still on the way
        com.renrirex.sgrydt.utils.SharedPrefUtil.putUserPwd(RuntimeEnvironment.getApplication(), "");
        waitForReplies();
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        waitForReplies(); // the update check's reply, which may log in again once a password is saved
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.ed_username)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        drainStarted();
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

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started before the step that follows
        }
    }

    /** Waits until every request the app sent is answered and its reply handled (also replies that send more). */
    public static void waitForReplies() {
        okhttp3.Dispatcher calls = com.renrirex.sgrydt.net.NetWork.getInstance().okHttpClient.dispatcher();
        for (int k = 0; k < 5; k++) {
            waitFor("the server's replies", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the Home grid entry of that name and returns the Intent Home starts. */
    public static Intent openHomeMenu(MainActivity main, int gridId, String name) {
        waitFor("the Home entry " + name, () -> menuPosition(main.findViewById(gridId), name) >= 0);
        android.widget.AdapterView<?> grid = main.findViewById(gridId);
        int p = menuPosition(grid, name);
        drainStarted();
        grid.performItemClick(null, p, p);
        return shadowOf(main).getNextStartedActivity();
    }

    private static int menuPosition(android.widget.AdapterView<?> grid, String name) {
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.renrirex.sgrydt.adapter.MainMenuGridAdapter.MenuItemData) grid.getAdapter().getItem(i)).getMenuName())) {
                return i;
            }
        }
        return -1;
    }

    /** Sets up the activity {@code from} started last, checking its class. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Turns the wheel of the picker dialog shown last (a NiceDialog) to this row and confirms it. */
    public static void pickWheel(int row) {
        waitFor("the wheel dialog", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.options) != null;
        });
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.bigkoo.pickerview.lib.WheelView) d.findViewById(R.id.options)).setCurrentItem(row);
        d.findViewById(R.id.tv_color_confirm).performClick();
        waitFor("the wheel dialog to close", () -> !d.isShowing());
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

    /** Reads a QR image the way a scanner reads the code the app drew on the screen. */
    public static String decodeQr(Bitmap qr) throws Exception {
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints).getText();
    }
}
