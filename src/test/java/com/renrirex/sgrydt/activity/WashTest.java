package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MainMenuGridAdapter;
import com.renrirex.sgrydt.datasource.BaseDataSource;
import com.renrirex.sgrydt.utils.CryptHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The laundry tab (MainActivity tab 1), its QR, records and tracking, collection points and their management. */
public class WashTest extends AppTestCase {

    /** The laundry tab: the header's department; status 5 is the timeout, 7 the collection. */
    @Test
    public void overviewShowsFirstRecordsAndStaffMenu() {
        View tab = openWashTab(startMain("zhangsan"));
        ListView records = tab.findViewById(R.id.recycleView);
        waitFor("the first records", () -> records.getAdapter().getCount() == 3);
        assertEquals("进行中", status(records, 0));
        assertEquals("待领取", status(records, 1));
        assertEquals("已超时", status(records, 2));
        assertEquals(2, menu(tab).getAdapter().getCount());
        assertEquals("生产部", ((TextView) tab.findViewById(R.id.department)).getText().toString());
        assertEquals("(zhangsan)", ((TextView) tab.findViewById(R.id.user_id)).getText().toString());

        View staff = openWashTab(startMain("wangwu"));
        waitFor("the management entry", () -> menu(staff).getAdapter().getCount() == 3);
        assertEquals("收发点管理", ((MainMenuGridAdapter.MenuItemData) menu(staff).getAdapter().getItem(2)).getMenuName());
    }

    /** When the catering server fails, the tab retries on the spare one instead of spinning for ever. */
    @Test
    public void overviewFailsOverToSpareServer() throws Exception {
        MainActivity main = startMain("zhangsan");
        StubServers.stop();
        ServerSocket primary = new ServerSocket();
        primary.setReuseAddress(true);
        primary.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8193));
        Thread failing = new Thread(() -> {
            while (!primary.isClosed()) {
                try (Socket s = primary.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[8192];
                    String head = new String(buf, 0, Math.max(0, in.read(buf)), StandardCharsets.ISO_8859_1);
                    if (head.contains("getacinfo")) {
                        primary.close();
                        StubServers.start();
                    }
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        failing.start();
        try {
            View tab = openWashTab(main);
            ListView records = tab.findViewById(R.id.recycleView);
            waitFor("the records from the spare server", () -> records.getAdapter().getCount() == 3);
            assertTrue(BaseDataSource.SWITCHAPIURLC);
        } finally {
            primary.close();
            StubServers.start();
        }
    }

    /** The pickup QR is the encrypted payload with WashingQrFlag "1"; deposit gives "0". */
    @Test
    public void depositAndPickupQr() throws Exception {
        MainActivity main = startMain("zhangsan");
        openWashTab(main).findViewById(R.id.ll_wash_qu).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("washFlag", 0));
        WashEwmActivity qr = Robolectric.buildActivity(WashEwmActivity.class, i).setup().get();
        assertTrue(((RadioButton) qr.findViewById(R.id.rb_washQu)).isChecked());
        JSONObject payload = payload(qr);
        assertEquals("1", payload.getString("WashingQrFlag"));
        assertEquals("zhangsan", payload.getString("PERSON_ID"));
        long expiry = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(payload.getString("INVALID_TIME")).getTime();
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 2 * 3600 * 1000L) < 60000);
        assertTrue(qr.getWindow().getAttributes().screenBrightness >= 155 / 255f);

        String uuid = payload.getString("UUID");
        qr.findViewById(R.id.rb_washCun).performClick();
        payload = payload(qr);
        assertEquals("0", payload.getString("WashingQrFlag"));
        assertNotEquals(uuid, payload.getString("UUID"));
    }

    /** The full record list (its status texts), a collected record's detail timeline (the timeout path). */
    @Test
    public void recordsAndTrackingDetail() {
        MainActivity main = startMain("zhangsan");
        View tab = openWashTab(main);
        clickMenu(tab, 0);
        WashActivity w = Robolectric.buildActivity(WashActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView records = w.findViewById(R.id.listView);
        waitFor("all records", () -> records.getAdapter().getCount() == 4);
        assertEquals("已超时", status(records, 2));
        assertEquals("已领取", status(records, 3));

        records.performItemClick(null, 3, 3);
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals("W0002", i.getStringExtra("id"));
        WashDetailActivity d = Robolectric.buildActivity(WashDetailActivity.class, i).setup().get();
        waitFor("the timeline", () -> !text(d, R.id.tv_status8_time).isEmpty());
        assertEquals(View.GONE, d.findViewById(R.id.ll_status1).getVisibility());
        for (int id : new int[]{R.id.ll_status2, R.id.ll_status3, R.id.ll_status4}) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
        assertTrue(lit(d, R.id.tv_status8_text));
        assertEquals(at("W0002", 0), text(d, R.id.tv_status1_time));
        assertEquals("", text(d, R.id.tv_status5_time));
        assertEquals("衣物提取码：暂无", text(d, R.id.tv_obtain_conde));
    }

    /** The steps lit and timed from a record's state: in the locker (3) and timed out there (5). */
    @Test
    public void timelineFollowsRecordState() {
        WashDetailActivity locker = detail("W0001", "3");
        waitFor("the timeline", () -> !text(locker, R.id.tv_status4_time).isEmpty());
        assertTrue(lit(locker, R.id.tv_status4_text));
        assertTrue(!lit(locker, R.id.tv_status5_text));
        assertEquals(at("W0001", 18), text(locker, R.id.tv_status4_time));
        assertEquals(View.GONE, locker.findViewById(R.id.ll_status2).getVisibility());
        assertEquals("衣物提取码：4821", text(locker, R.id.tv_obtain_conde));

        WashDetailActivity timeout = detail("W0004", "5");
        waitFor("the timeline", () -> !text(timeout, R.id.tv_status6_time).isEmpty());
        assertEquals(View.GONE, timeout.findViewById(R.id.ll_status1).getVisibility());
        assertEquals(View.VISIBLE, timeout.findViewById(R.id.ll_status2).getVisibility());
        assertEquals(View.GONE, timeout.findViewById(R.id.ll_status3).getVisibility());
        assertTrue(lit(timeout, R.id.tv_status6_text));
        assertEquals("", text(timeout, R.id.tv_status7_time));
        assertEquals("衣物提取码：7710", text(timeout, R.id.tv_obtain_conde));
    }

    /** The collection points and one point's detail (its map is a base64 image). */
    @Test
    public void collectionPoints() {
        MainActivity main = startMain("zhangsan");
        clickMenu(openWashTab(main), 1);
        ReceiveAddressActivity a = Robolectric.buildActivity(ReceiveAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView points = a.findViewById(R.id.listView);
        waitFor("the points", () -> points.getAdapter().getCount() == 3);
        points.performItemClick(null, 0, 0);
        ReceiveAddressDetailActivity d = Robolectric.buildActivity(ReceiveAddressDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("一号车间收发点", text(d, R.id.tv_name));
        assertEquals("一号车间东门", text(d, R.id.tv_address));
        assertEquals("开放时间：07:30-20:00", text(d, R.id.tv_open_time));
        assertEquals("未满", text(d, R.id.tv_state));
        assertEquals(d.getResources().getColor(R.color.green), ((TextView) d.findViewById(R.id.tv_state)).getCurrentTextColor());
        assertNotNull(((ImageView) d.findViewById(R.id.img_washDetail)).getDrawable());
    }

    /** The server sends every point at once: a pull-up after a full first page adds none twice. */
    @SuppressWarnings("unchecked")
    @Test
    public void collectionPointsLoadOnce() {
        List<Object> places = (List<Object>) StubServers.state().get("washPlaces");
        for (int k = 4; k <= 10; k++) {
            Map<String, Object> p = new java.util.HashMap<>((Map<String, Object>) places.get(0));
            p.put("PLACE_ID", "PL" + k);
            places.add(p);
        }
        MainActivity main = startMain("zhangsan");
        clickMenu(openWashTab(main), 1);
        ReceiveAddressActivity a = Robolectric.buildActivity(ReceiveAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView points = a.findViewById(R.id.listView);
        waitFor("the points", () -> points.getAdapter().getCount() == 10);
        ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.xRefreshView), "doLoadMore");
        waitForReplies();
        assertEquals(10, points.getAdapter().getCount());
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    /** A pull to refresh while the tab's first request is on the way: each reply reaches its own step. */
    @Test
    public void refreshDuringFirstLoadKeepsStaffMenu() {
        MainActivity main = startMain("wangwu");
        main.findViewById(R.id.foot_bar_door).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("WashFragment").getView();
        ((XRefreshView) tab.findViewById(R.id.xRefreshView)).startRefresh();
        waitForReplies();
        assertEquals(3, menu(tab).getAdapter().getCount());
    }

    /** Tracking for laundry staff: the search is sent with the staff member's id, the typed text only as the filter. */
    @Test
    public void staffManagePointsAndSearchProgress() {
        MainActivity main = startMain("wangwu");
        View tab = openWashTab(main);
        waitFor("the management entry", () -> menu(tab).getAdapter().getCount() == 3);
        clickMenu(tab, 2);
        WashStateActivity s = Robolectric.buildActivity(WashStateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView points = s.findViewById(R.id.listView);
        waitFor("wangwu's points", () -> points.getAdapter().getCount() == 2);
        View row = points.getAdapter().getView(0, null, points);
        assertEquals("一号车间收发点", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("超时-1", ((TextView) row.findViewById(R.id.tv_overtime)).getText().toString());

        s.findViewById(R.id.rl_title_right_button).performClick();
        WashProgressSearchActivity q = Robolectric.buildActivity(WashProgressSearchActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ListView found = q.findViewById(R.id.listView);
        q.findViewById(R.id.tv_query).performClick();
        waitFor("nothing", () -> true);
        assertEquals("查询", text(q, R.id.tv_query));
        assertEquals(0, found.getAdapter().getCount());

        ((EditText) q.findViewById(R.id.ed_querycontent)).setText("W0001");
        q.findViewById(R.id.tv_query).performClick();
        assertEquals("取消", text(q, R.id.tv_query));
        waitFor("the record found", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent i = shadowOf(q).getNextStartedActivity();
        assertEquals(WashDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("W0001", i.getStringExtra("id"));
    }

    // ---- helpers ----

    private static View openWashTab(MainActivity main) {
        main.findViewById(R.id.foot_bar_door).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("WashFragment").getView();
    }

    private static AdapterView<?> menu(View tab) {
        return tab.findViewById(R.id.grid_work_menu);
    }

    private static void clickMenu(View tab, int position) {
        menu(tab).performItemClick(null, position, position);
    }

    private static String status(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_status)).getText().toString();
    }

    private static WashDetailActivity detail(String id, String status) {
        Intent i = new Intent().putExtra("status", status).putExtra("id", id);
        return Robolectric.buildActivity(WashDetailActivity.class, i).setup().get();
    }

    private static boolean lit(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.text_color_008);
    }

    /** The time of a record's step as the detail shows it: the stored post time plus some hours. */
    @SuppressWarnings("unchecked")
    private static String at(String washingId, int hours) {
        for (Object w : (List<Object>) StubServers.state().get("washings")) {
            Map<String, Object> m = (Map<String, Object>) w;
            if (washingId.equals(m.get("WASHING_ID"))) {
                return LocalDateTime.parse((String) m.get("POST_DATE")).plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }
        }
        throw new AssertionError("no record " + washingId);
    }

    private static JSONObject payload(WashEwmActivity qr) throws Exception {
        ImageView img = qr.findViewById(R.id.business_card_brcode);
        return new JSONObject(CryptHelper.decode(decodeQr(((BitmapDrawable) img.getDrawable()).getBitmap())));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
