package com.renrirex.sgrydt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.AccessConfirmationActivity;
import com.renrirex.sgrydt.activity.AskLeaveDetialActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.bean.NewsInfo;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The Messages tab pages through the user's messages; a tap opens the record the message is about. */
public class NewsFragmentTest extends AppTestCase {

    static Fragment openMessages(MainActivity main) {
        main.findViewById(R.id.foot_bar_message).performClick();
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        ListView list = news.getView().findViewById(R.id.listView);
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return news;
    }

    /** The row the list shows for the message of this type and record. */
    static View row(ListView list, int itemType, String objectKey) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsInfo n = (NewsInfo) list.getAdapter().getItem(i);
            if (n.getItemType() == itemType && objectKey.equals(n.getObjectKey())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no message " + itemType + "/" + objectKey);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMessagesAndATapOpensTheRecord() {
        MainActivity main = startMain("zhangsan");
        Fragment news = openMessages(main);
        ListView list = news.getView().findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());

        View leave = row(list, 1, "1002");
        assertEquals("请假审核", text(leave, R.id.right_leave_approval));
        assertEquals("请假类型：事假", text(leave, R.id.right_text));
        leave.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AskLeaveDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("applyId"));
        assertFalse(detail.getBooleanExtra("display", true));

        row(list, 5, "3001").performClick();
        Intent visitor = shadowOf(main).getNextStartedActivity();
        assertEquals(AccessConfirmationActivity.class.getName(), visitor.getComponent().getClassName());
        assertEquals("3001", visitor.getStringExtra("docId"));

        ((XRefreshView) news.getView().findViewById(R.id.xRefreshView)).startRefresh();
        waitFor("the second page", () -> list.getAdapter().getCount() == 14);
    }

    /** A failed load that ends after the Messages tab has left is dropped. */
    @Test
    public void failureAfterTheTabHasLeftIsDropped() {
        MainActivity main = startMain("zhangsan");
        Fragment news = openMessages(main);
        StubServers.stop();
        try {
            ((XRefreshView) news.getView().findViewById(R.id.xRefreshView)).startRefresh();
            main.getSupportFragmentManager().beginTransaction().remove(news).commitNow();
            waitForReplies();
            assertFalse(news.isAdded());
        } finally {
            StubServers.start();
        }
    }

    /** Overtime minutes are shown as hours with one decimal; a sign-out message tells of leaving early or not signing out. */
    @SuppressWarnings("unchecked")
    @Test
    public void rowsShowOvertimeHoursAndSignOutStatus() {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        List<Object> applies = (List<Object>) StubServers.state().get("applies");
        List<Object> messages = (List<Object>) StubServers.state().get("messages");
        for (Object o : applies) {
            Map<String, Object> a = (Map<String, Object>) o;
            if ("1004".equals(a.get("applyId"))) {
                a.put("workTime", 90);
                a.put("applyDate", now);
                Map<String, Object> half = new LinkedHashMap<>(a);
                half.put("applyId", "1099");
                half.put("workTime", 30);
                applies.add(half);
                break;
            }
        }
        messages.add(message("4101", 2, "16:40", now));
        messages.add(message("4102", 3, "", now));

        MainActivity main = startMain("zhangsan");
        ListView list = openMessages(main).getView().findViewById(R.id.listView);
        assertEquals("加班时长：1.5小时", text(row(list, 3, "1004"), R.id.right_text));
        assertEquals("加班时长：0.5小时", text(row(list, 3, "1099"), R.id.right_text));
        assertEquals("16:40早退", text(row(list, 7, "4101"), R.id.right_leave_approval));
        assertEquals("未签退", text(row(list, 7, "4102"), R.id.right_leave_approval));
    }

    private static Map<String, Object> message(String id, int messageType, String signedTime, String now) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("userId", "zhangsan");
        m.put("addUserId", "zhangsan");
        m.put("itemType", 7);
        m.put("messageType", messageType);
        m.put("signedTime", signedTime);
        m.put("inTime", "17:00");
        m.put("objectKey", id);
        m.put("createDate", now);
        return m;
    }
}
