package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.plus;
import static com.renrirex.sgrydt.activity.MealSteps.qrPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MainMenuGridAdapter;
import com.renrirex.sgrydt.bean.NewsInfo;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.StubServers;

/** Meal QR (types 1 and 2; type 0 with the sub-account login) and the shared department-meal QR (type 3). */
public class RepastQRActivityTest extends AppTestCase {

    private static final SimpleDateFormat QR_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /** The code carries the user, one meal, mode "0" and INVALID_TIME two hours ahead; the label shows that time. */
    static void assertOwnMealCode(RepastQRActivity qr, String user, long before, long after) throws Exception {
        JSONObject p = qrPayload((ImageView) qr.findViewById(R.id.img_repastQRcode));
        assertEquals(user, p.getString("OWNER_ID"));
        assertEquals(1, p.getInt("PAY_NUM"));
        assertEquals("0", p.getString("QR_MODE"));
        assertEquals("", p.getString("USER_ID"));
        assertEquals(36, p.getString("UUID").length());
        long invalid = QR_TIME.parse(p.getString("INVALID_TIME")).getTime();
        long twoHours = 2 * 60 * 60 * 1000L;
        assertTrue(invalid >= before / 1000 * 1000 + twoHours && invalid <= after + twoHours);
        String label = ((TextView) qr.findViewById(R.id.tv_chaoshi)).getText().toString();
        String hhmm = label.replace("二维码将在", "").replace("后失效", "");
        long shown = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(p.getString("INVALID_TIME").substring(0, 11) + hhmm).getTime();
        assertTrue(label, Math.abs(shown - invalid) < 2 * 60 * 1000L);
    }

    @Test
    public void homeMealEntryShowsOwnCodeAndRefreshMakesANewOne() throws Exception {
        MainActivity main = startMain("zhangsan");
        GridView grid = main.findViewById(R.id.grid_service_menu);
        int pos = 0;
        while (!"就餐".equals(((MainMenuGridAdapter.MenuItemData) grid.getAdapter().getItem(pos)).getMenuName())) {
            pos++;
        }
        long before = System.currentTimeMillis();
        grid.performItemClick(null, pos, pos);
        RepastQRActivity qr = next(main, RepastQRActivity.class);
        long after = System.currentTimeMillis();
        assertEquals("就餐二维码", ((TextView) qr.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.amount_view).getVisibility());
        assertOwnMealCode(qr, "zhangsan", before, after);

        String uuid = qrPayload((ImageView) qr.findViewById(R.id.img_repastQRcode)).getString("UUID");
        qr.findViewById(R.id.tv_refresh).performClick();
        assertTrue(!uuid.equals(qrPayload((ImageView) qr.findViewById(R.id.img_repastQRcode)).getString("UUID")));
    }

    @Test
    public void offlineLoginShowsCodeAsTypeTwo() throws Exception {
        logIn("zhangsan", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForReplies(); // the update check, after which the saved password logs in again
        drainStarted();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_offline).getVisibility());
        long before = System.currentTimeMillis();
        login.findViewById(R.id.tv_offline).performClick();
        RepastQRActivity qr = next(login, RepastQRActivity.class);
        long after = System.currentTimeMillis();
        assertEquals("0", SharedPrefUtil.getIdType(RuntimeEnvironment.getApplication()));
        assertOwnMealCode(qr, "zhangsan", before, after);
    }

    /** The type-8 message of the seed (shared by lisi, valid until 23:59:59 today) opened from Messages. */
    private static MainActivity messagesWithShare() {
        MainActivity main = startMain("zhangsan");
        main.findViewById(R.id.foot_bar_message).performClick();
        ListView list = main.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView().findViewById(R.id.listView);
        waitFor("the shared meal message", () -> shareRow(list) >= 0);
        ShadowToast.reset();
        MealSteps.row(list, shareRow(list)).performClick();
        return main;
    }

    private static int shareRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NewsInfo && ((NewsInfo) o).getItemType() == 8) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sharedMealMessageOpensTypeThreeCodeWithAmount() throws Exception {
        MainActivity main = messagesWithShare();
        RepastQRActivity qr = next(main, RepastQRActivity.class);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.amount_view).getVisibility());
        ImageView image = qr.findViewById(R.id.img_repastQRcode);
        JSONObject p = qrPayload(image);
        String endOfToday = new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + " 23:59:59";
        assertEquals("zhangsan", p.getString("OWNER_ID"));
        assertEquals("1", p.getString("QR_MODE"));
        assertEquals("lisi", p.getString("USER_ID"));
        assertEquals(endOfToday, p.getString("INVALID_TIME"));
        assertEquals(1, p.getInt("PAY_NUM"));
        assertEquals("二维码将在23:59后失效", ((TextView) qr.findViewById(R.id.tv_chaoshi)).getText().toString());

        plus(qr.findViewById(android.R.id.content), 2);
        assertEquals(3, qrPayload(image).getInt("PAY_NUM"));
        qr.findViewById(R.id.amount_view).findViewById(R.id.btnDecrease).performClick();
        assertEquals(2, qrPayload(image).getInt("PAY_NUM"));
    }

    @Test
    public void sharedMealPastItsEndTimeIsRefused() {
        for (Map<String, Object> m : (java.util.List<Map<String, Object>>) StubServers.state().get("messages")) {
            if ("4001".equals(m.get("id"))) {
                m.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)));
            }
        }
        MainActivity main = messagesWithShare();
        assertEquals("已超过使用时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
