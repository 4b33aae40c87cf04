package com.renrirex.sgrydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.activity.BindPhoneActivity;
import com.renrirex.sgrydt.activity.CheckPhoneNumberActivity;
import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.RepastQRActivity;
import com.renrirex.sgrydt.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The start command: the stand-in servers, then the app from SplashActivity as its users run it, printing each screen
 * it reaches (title and visible texts). Without a user it stops at Login; with -Dsgrydt.user and -Dsgrydt.password it
 * signs in there and goes on to the screen the login opens (MainActivity for an employee):
 * {@code mvn -B test -Dtest=AppStart -Dsgrydt.user=zhangsan -Dsgrydt.password=123456}
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        String user = System.getProperty("sgrydt.user", "");
        String password = System.getProperty("sgrydt.password", "");
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what Splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        print(splash);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Activity login = next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        if (user.isEmpty()) {
            System.out.println("(no -Dsgrydt.user given: stopping at Login)");
            return;
        }

        ((EditText) login.findViewById(R.id.ed_username)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        System.out.println(">> 登录 as " + user);
        ShadowToast.reset();
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the answer to the login", () -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > 0 || shownDialogs().size() > 0);
        if (shadowOf(login).peekNextStartedActivity() == null && shownDialogs().size() > 0) {
            // the server asks to bind the phone (300) or to confirm the device (400): follow the dialog
            print(login);
            shownDialogs().get(0).findViewById(R.id.btn).performClick();
        } else if (shadowOf(login).peekNextStartedActivity() == null) {
            throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast());
        }
        Activity reached = next(login);
        List<Class<?>> ends = Arrays.asList(MainActivity.class, RepastQRActivity.class, BindPhoneActivity.class,
                CheckPhoneNumberActivity.class);
        assertTrue("reached " + reached.getClass().getSimpleName(), ends.contains(reached.getClass()));
    }

    /**
     * Builds the screen {@code from} started last, then creates and starts the services it asked for, as Android would
     * (Robolectric only records startService), waits for its loading to end and prints it.
     */
    private static Activity next(Activity from) {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(type(intent, Activity.class), intent).setup().get();
        List<String> services = new java.util.ArrayList<>();
        for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null; ) {
            Class<? extends Service> service = type(started, Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            services.add(service.getSimpleName());
        }
        long settled = System.currentTimeMillis() + 1500;
        waitFor("the screen to load", () -> System.currentTimeMillis() > settled && !loading());
        print(screen);
        if (!services.isEmpty()) {
            System.out.println("   [services created] " + String.join(", ", services));
        }
        return screen;
    }

    private static <T> Class<? extends T> type(Intent intent, Class<T> base) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof ProgressDialog)) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** Prints the screen's name and title, its visible texts, then those of the dialogs showing over it. */
    private static void print(Activity screen) {
        TextView title = screen.findViewById(R.id.title_text);
        if (title == null) {
            title = screen.findViewById(R.id.title);
        }
        System.out.println("== " + screen.getClass().getSimpleName()
                + (title != null && title.isShown() ? " 「" + title.getText() + "」" : ""));
        texts(screen.getWindow().getDecorView(), "   ");
        for (Dialog d : shownDialogs()) {
            System.out.println("   [dialog]");
            texts(d.getWindow().getDecorView(), "     ");
        }
    }

    private static void texts(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            EditText field = (EditText) v;
            System.out.println(indent + "[" + field.getHint() + "] " + field.getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", " / "));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
