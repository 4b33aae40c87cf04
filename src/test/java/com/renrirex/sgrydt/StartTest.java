package com.renrirex.sgrydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: SplashActivity asks for its permissions, shows the first-run tips from the app's layouts, then opens Login. */
public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsTipsThenLogin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        android.app.Dialog tips = ShadowDialog.getLatestDialog();
        TextView content = tips.findViewById(R.id.tv_content);
        assertEquals(app.getString(R.string.tips_other), content.getText().toString());
        tips.findViewById(R.id.tv_confirm).performClick();

        waitFor("Login to open", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
