package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.AppTestCase.waitFor;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** Steps the account tests share: typing into Login, the dialog showing a text, rows of the server's state. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** LoginActivity after the user typed the name and password and tapped 登录. */
    public static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /** Waits for a shown dialog with a view showing {@code text} and returns it. */
    public static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog showing " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && shows(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of the server's table whose {@code key} is {@code value}. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> row(String table, String key, String value) {
        for (Object o : (List<Object>) StubServers.state().get(table)) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (value.equals(String.valueOf(m.get(key)))) {
                return m;
            }
        }
        throw new AssertionError("no " + table + " row " + key + "=" + value);
    }
}
