package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WorkGuideBean;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** Door QR, work guide and attachments, help PDF, whitelist PDF, download link QR. */
public class OtherServicesTest extends AppTestCase {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Opens the Mine tab, taps the entry and returns the Intent Mine starts. */
    static Intent openMineEntry(MainActivity main, int entryId) {
        main.findViewById(R.id.foot_bar_mine).performClick();
        waitFor("the Mine tab", () -> main.findViewById(entryId) != null && main.findViewById(entryId).isShown());
        drainStarted();
        main.findViewById(entryId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static String shownPdf(Intent intent, Class<? extends BaseToolbarActivity> screen) {
        BaseToolbarActivity a = Robolectric.buildActivity(screen, intent).setup().get();
        PDFView pdf = a.findViewById(R.id.pdfview);
        waitFor("the PDF", () -> pdf.getText().length() > 0);
        return pdf.getText().toString();
    }

    private static void write(File f, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("US-ASCII"));
        }
    }

    @Test
    public void doorQrHoldsTheIssuedCodeAndExpiresFiveMinutesAfterIt() throws Exception {
        Intent intent = openHomeMenu(startMain("zhangsan"), R.id.grid_service_menu, "休息室门禁");
        DoorControlActivity door = Robolectric.buildActivity(DoorControlActivity.class, intent).setup().get();
        ImageView qr = door.findViewById(R.id.image_qrcode);
        waitFor("the door QR", () -> qr.getDrawable() != null);

        String code = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(code, code.startsWith("DOOR|zhangsan|"));
        // The stand-in issues the code at validTime and writes that time into it.
        LocalDateTime valid = LocalDateTime.parse(code.substring(14), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals("二维码将在" + valid.plusMinutes(5).format(DateTimeFormatter.ofPattern("HH:mm")) + "后失效",
                text(door, R.id.tv_validity_period));
    }

    @Test
    public void workGuideSearchOpensTheDownloadedAttachment() {
        Intent intent = openHomeMenu(startMain("zhangsan"), R.id.grid_service_menu, "办事指南");
        WorkGuideActivity guide = Robolectric.buildActivity(WorkGuideActivity.class, intent).setup().get();
        ListView list = guide.findViewById(R.id.listView);
        waitFor("the guides", () -> list.getAdapter().getCount() == 3);
        EditText search = guide.findViewById(R.id.search_view);
        search.setText("请假");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("the search result", () -> list.getAdapter().getCount() == 1);
        assertEquals("员工请假流程说明", ((WorkGuideBean) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, 0);
        EnclosureActivity enclosure = Robolectric.buildActivity(EnclosureActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        assertEquals("发布人：人力资源部", text(enclosure, R.id.publisher));
        ListView files = enclosure.findViewById(R.id.listView);
        assertEquals(2, files.getAdapter().getCount());

        // Without the storage permission the screen asks for it, and closes on a refusal.
        files.performItemClick(null, 0, 0);
        answerRxPermissions(enclosure, PackageManager.PERMISSION_DENIED);
        assertEquals("请前往设置授予应用所需权限", ShadowToast.getTextOfLatestToast());
        assertTrue(enclosure.isFinishing());

        drainStarted();
        grantStorage();
        list.performItemClick(null, 0, 0);
        EnclosureActivity shown = Robolectric.buildActivity(EnclosureActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        ((ListView) shown.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitFor("the attachment to open", () -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent view = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/leave_flow.pdf"));
        File saved = new File(FilePathUtil.getInstance().getFilePath(), "leave_flow.pdf");
        assertTrue(saved.length() > 0);
    }

    /** The system's answer to the permission request RxPermissions made. */
    private static void answerRxPermissions(EnclosureActivity a, int result) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if ("RxPermissions".equals(f.getTag())) {
                f.onRequestPermissionsResult(42, STORAGE, new int[]{result, result});
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachmentMissingOnTheFileHostIsNotOpened() {
        List<Map<String, Object>> guides = (List<Map<String, Object>>) StubServers.state().get("guides");
        Map<String, Object> old = new java.util.LinkedHashMap<>(guides.get(0));
        old.put("title", "旧版管理规定");
        old.put("fileName", "旧版规定.doc");
        old.put("filePath", "http://files.example:81/archive/old_rules.doc");
        guides.add(old);
        grantStorage();
        Intent intent = openHomeMenu(startMain("zhangsan"), R.id.grid_service_menu, "办事指南");
        WorkGuideActivity guide = Robolectric.buildActivity(WorkGuideActivity.class, intent).setup().get();
        ListView list = guide.findViewById(R.id.listView);
        waitFor("the guides", () -> list.getAdapter().getCount() == 4);
        int row = 0;
        while (!"旧版管理规定".equals(((WorkGuideBean) list.getAdapter().getItem(row)).getTitle())) {
            row++;
        }
        list.performItemClick(null, row, row);
        EnclosureActivity enclosure = Robolectric.buildActivity(EnclosureActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();

        ((ListView) enclosure.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitFor("the failed download", () -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(enclosure).getNextStartedActivity());
        assertFalse(new File(FilePathUtil.getInstance().getFilePath(), "old_rules.doc").exists());
    }

    @Test
    public void helpPdfIsDownloadedThenKeptForADay() throws Exception {
        MainActivity main = startMain("zhangsan");
        Intent intent = openMineEntry(main, R.id.rl_caozuozhinan_layout);
        HelpActivity refused = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        refused.onRequestPermissionsResult(1000, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限，无法查看帮助文档", ShadowToast.getTextOfLatestToast());

        grantStorage();
        String first = shownPdf(intent, HelpActivity.class);
        assertTrue(first, first.startsWith("mobile_help.pdf\n"));
        File local = new File(FilePathUtil.getInstance().getFilePath(), "mobile_help.pdf");
        long served = local.length();

        // Within 24 h the local copy is shown as it is.
        write(local, "%PDF-1.4 cached\n");
        assertEquals("mobile_help.pdf\n16 B", shownPdf(intent, HelpActivity.class));
        // A copy older than a day is downloaded again.
        SharedPrefUtil.putLong(RuntimeEnvironment.getApplication(), "pdf_download_time",
                System.currentTimeMillis() - Duration.ofHours(24).plusMinutes(1).toMillis());
        assertEquals(first, shownPdf(intent, HelpActivity.class));
        assertEquals(served, local.length());
    }

    @Test
    public void whiteListPdfIsDownloadedAgainWhenTheCopyIsEmpty() throws Exception {
        grantStorage();
        Intent intent = openMineEntry(startMain("zhangsan"), R.id.rl_baimingdan_layout);
        String first = shownPdf(intent, WhiteListActivity.class);
        assertTrue(first, first.startsWith("white_android.pdf\n"));
        File local = new File(FilePathUtil.getInstance().getFilePath(), "white_android.pdf");
        long served = local.length();

        write(local, "");
        assertEquals(first, shownPdf(intent, WhiteListActivity.class));
        assertEquals(served, local.length());
    }

    @Test
    public void downloadQrHoldsTheDownloadPage() throws Exception {
        Intent intent = openMineEntry(startMain("zhangsan"), R.id.rl_download_layout);
        DownloadQrcodeActivity a = Robolectric.buildActivity(DownloadQrcodeActivity.class, intent).setup().get();
        ImageView qr = a.findViewById(R.id.image_qrcode);
        waitFor("the QR", () -> qr.getDrawable() != null);
        assertEquals("http://download.example:81/app/index.html", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
    }
}
