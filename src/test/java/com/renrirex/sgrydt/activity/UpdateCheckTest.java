package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AccountSteps.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.service.UpdateService;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import stubserver.StubServers;

/** The update check at Login and on the sub-account's meal QR; a newer version downloads the APK from the file host. */
public class UpdateCheckTest extends AppTestCase {

    private static final String APK = "application/vnd.android.package-archive";
    private Application app;

    @Before
    public void allowInstall() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void sameVersionOffersNothingAndAutoLoginGoesOn() {
        SharedPrefUtil.putUserId(app, "zhangsan");
        SharedPrefUtil.putUserPwd(app, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the auto-login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("only the loading dialog shows", d instanceof ProgressDialog);
        }
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
        update().put("appVersion", "2.3.0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) dialogWith("1.优化考勤打卡\n2.修复已知问题");
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = installerOpenedBy(login);
        assertTrue(install.getData().toString().endsWith("/sgrydt.apk"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndExitCloses() {
        update().put("appVersion", "3.0");
        update().put("isForceUpdate", "Y");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) dialogWith("1.优化考勤打卡\n2.修复已知问题");
        assertEquals("强制更新", shadowOf(offer).getTitle().toString());
        assertFalse(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the finish broadcast", login::isFinishing);
    }

    @Test
    public void subAccountQrStartsUpdateServiceWhichDownloads() throws Exception {
        SharedPrefUtil.putUserId(app, "13900000001");
        update().put("appVersion", "2.2.10");
        Robolectric.buildActivity(RepastQRActivity.class, new Intent(app, RepastQRActivity.class).putExtra("type", 0)).setup();
        ((AlertDialog) dialogWith("1.优化考勤打卡\n2.修复已知问题")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://download.example:81/app/sgrydt.apk", service.getStringExtra(UpdateService.EXTRAS_KEY_FILE_URL));
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        assertEquals("正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertApk(shadowOf(app).getNextStartedActivity());
    }

    /** Home's check: when the download fails and the user cancels, the progress dialog closes too. */
    @Test
    public void cancelledFailedDownloadLeavesNoProgress() {
        Intent home = logIn("zhangsan", "123456");
        update().put("appVersion", "2.3.0");
        update().put("appUrl", "http://download.example:81/app/sgrydt.bin");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        ((AlertDialog) dialogWith("1.优化考勤打卡\n2.修复已知问题")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogWith("下载失败，请重试").findViewById(R.id.tv_cancel).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the progress stays open", d.isShowing() && d.findViewById(R.id.n_progress) != null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> update() {
        return (Map<String, Object>) StubServers.state().get("update");
    }

    private static Intent installerOpenedBy(LoginActivity login) throws Exception {
        waitFor("the installer", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertApk(install);
        return install;
    }

    /** The installer intent opens the downloaded file, a zip (the file host's stand-in APK). */
    private static void assertApk(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        File file = new File(FilePathUtil.getInstance().getFilePath(), "sgrydt.apk");
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertEquals("PK", new String(head, "ISO-8859-1"));
    }
}
