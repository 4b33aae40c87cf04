package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.othershe.nicedialog.BaseNiceDialog;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyVisitorsListInfo;
import com.renrirex.sgrydt.fragment.VisitorsConfirmedFragment;
import com.renrirex.sgrydt.fragment.VisitorsUnConfirmedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** My visitors (Home → 我的访客), inviting, confirming or refusing a booking, the visit detail and pass QR. */
public class VisitorsTest extends AppTestCase {

    @Test
    public void myVisitorsListsAndDateFilter() {
        MyVisitorsActivity a = openMyVisitors("zhangsan");
        ListView pending = list(a, VisitorsConfirmedFragment.class);
        waitFor("the pending and agreed visits", () -> pending.getAdapter().getCount() == 2);
        assertEquals("刘强", row(pending, 0).getVisitorName());
        assertEquals(0, row(pending, 0).getConfirmStatus());
        assertEquals(1, row(pending, 1).getConfirmStatus());

        a.findViewById(R.id.rl_rightbtn).performClick();
        assertEquals("筛选", ((TextView) a.findViewById(R.id.title_right_text)).getText().toString());
        ListView closed = list(a, VisitorsUnConfirmedFragment.class);
        waitFor("the closed visits (types 1 and 2)", () -> closed.getAdapter().getCount() == 2);
        assertEquals(4, row(closed, 0).getConfirmStatus());
        assertEquals(2, row(closed, 1).getConfirmStatus());

        // the drawer: an end before the start is refused, a range keeps the visits starting in it
        TextView start = a.findViewById(R.id.tv_startDate), end = a.findViewById(R.id.tv_endDate);
        a.findViewById(R.id.rl_title_right_button).performClick();
        idle();
        start.setText(day(-5));
        end.setText(day(-7));
        a.findViewById(R.id.tv_select_confirm).performClick();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        start.setText(day(-7));
        end.setText(day(-5));
        a.findViewById(R.id.tv_select_confirm).performClick();
        waitFor("the filtered list", () -> closed.getAdapter().getCount() == 1);
        assertEquals("孙丽", row(closed, 0).getVisitorName());

        // a tap on a closed visit opens its details, not the confirmation form
        closed.performItemClick(closed, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VisitorsDetalisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3004", next.getStringExtra("docId"));
    }

    @Test
    public void invitationIsListedAsPending() {
        MyVisitorsActivity list = openMyVisitors("zhangsan");
        VisitorsRegisterActivity r = openRegister(list);
        fillForm(r);
        r.findViewById(R.id.tv_addvisitors).performClick();
        View companion = rowView(r, R.id.lv_person, 0);
        ((EditText) companion.findViewById(R.id.ed_name)).setText("韩梅梅");
        ((EditText) companion.findViewById(R.id.ed_phone)).setText("13912345678");
        View car = rowView(r, R.id.lv_car, 0);
        ((EditText) car.findViewById(R.id.ed_carid)).setText("沪a12345");
        ((EditText) car.findViewById(R.id.ed_brand)).setText("大众");
        car.findViewById(R.id.tv_car_color).performClick();
        confirmWheel(r);
        rowView(r, R.id.lv_car, 0).findViewById(R.id.tv_name).performClick();
        confirmWheel(r);

        drainStarted();
        r.findViewById(R.id.tv_submit).performClick();
        waitFor("the invitation to be sent", () -> shadowOf(r).peekNextStartedActivity() != null);
        assertEquals("申请成功!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(VisitorsDetalisActivity.class.getName(), next.getComponent().getClassName());

        Map<String, Object> v = visit(next.getStringExtra("docId"));
        assertEquals("李雷", v.get("visitorName"));
        assertEquals("13800000001", v.get("visitedContactNum"));
        assertEquals("韩梅梅", ((Map<?, ?>) ((List<?>) v.get("visitorList")).get(0)).get("visitorName"));
        Map<?, ?> carSent = (Map<?, ?>) ((List<?>) v.get("visitCarList")).get(0);
        assertEquals("沪A12345", carSent.get("plateNum"));
        assertEquals("白色", carSent.get("plateColor"));
        assertEquals("李雷", carSent.get("carOwner"));

        VisitorsDetalisActivity d = Robolectric.buildActivity(VisitorsDetalisActivity.class, next).setup().get();
        waitFor("the invitation's details", () -> "李雷".equals(text(d, R.id.tv_name_main)));
        assertEquals(View.GONE, d.findViewById(R.id.img_code).getVisibility());

        ListView pending = list(list, VisitorsConfirmedFragment.class);
        waitFor("the pending list to refresh", () -> pending.getAdapter().getCount() == 3);
        assertEquals("李雷", row(pending, 0).getVisitorName());
        assertEquals(0, row(pending, 0).getConfirmStatus());
    }

    /** The invitation form's own checks: a blank car row must not stop the check of the cars after it. */
    @Test
    public void invitationFormChecks() {
        VisitorsRegisterActivity r = openRegister(openMyVisitors("zhangsan"));
        fillForm(r);
        EditText phone = r.findViewById(R.id.tv_phone_main), id = r.findViewById(R.id.ed_userId);
        phone.setText("");
        assertToastOnSubmit(r, "主访人电话必填");
        phone.setText("13812345678");

        for (String bad : new String[]{"12345", "31010119900101123x", "3101011990010112345"}) {
            id.setText(bad);
            assertToastOnSubmit(r, "请输入正确身份证号");
        }
        id.setText("310101900101123");

        EditText plate = rowView(r, R.id.lv_car, 0).findViewById(R.id.ed_carid);
        for (String bad : new String[]{"沪I12345", "沪A1234", "AA12345", "沪A12345678"}) {
            plate.setText(bad);
            assertToastOnSubmit(r, "请输入正确车牌号");
        }
        // the default car row left blank, then a car with a plate but no brand
        plate.setText("");
        r.findViewById(R.id.tv_addvisitors_car).performClick();
        ((EditText) rowView(r, R.id.lv_car, 1).findViewById(R.id.ed_carid)).setText("沪B54321");
        assertToastOnSubmit(r, "品牌必填");
        rowView(r, R.id.lv_car, 0).findViewById(R.id.delete_item).performClick();

        TextView end = r.findViewById(R.id.tv_endDate);
        end.setText(day(1) + " 09:00");
        assertToastOnSubmit(r, "结束时间必须大于开始时间");
        end.setText(day(1) + " 08:30");
        assertToastOnSubmit(r, "结束时间必须大于开始时间");
        assertEquals(6, ((List<?>) StubServers.state().get("visitors")).size());
    }

    @Test
    public void confirmAndRefuseBookings() {
        MyVisitorsActivity a = openMyVisitors("zhangsan");
        ListView pending = list(a, VisitorsConfirmedFragment.class);
        waitFor("the pending list", () -> pending.getAdapter().getCount() == 2);
        AccessConfirmationActivity c = openRow(a, pending, 0, AccessConfirmationActivity.class);
        waitFor("the booking", () -> "刘强".equals(text(c, R.id.tv_name_main)));
        assertEquals(1, ((ListView) c.findViewById(R.id.lv_person)).getAdapter().getCount());
        assertEquals(1, ((ListView) c.findViewById(R.id.lv_car)).getAdapter().getCount());
        ((EditText) c.findViewById(R.id.ed_remind)).setText("请到二号门登记");
        c.findViewById(R.id.tv_agree).performClick();
        waitFor("the confirmation", c::isFinishing);
        assertEquals("确认成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, ((Number) visit("3001").get("confirmStatus")).longValue());
        assertEquals("请到二号门登记", visit("3001").get("remindText"));
        waitFor("the list to refresh", () -> pending.getAdapter().getCount() == 2 && row(pending, 0).getConfirmStatus() == 1);

        MyVisitorsActivity b = openMyVisitors("lisi");
        ListView lisiPending = list(b, VisitorsConfirmedFragment.class);
        waitFor("lisi's booking", () -> lisiPending.getAdapter().getCount() == 1);
        AccessConfirmationActivity refuse = openRow(b, lisiPending, 0, AccessConfirmationActivity.class);
        waitFor("the booking", () -> "吴涛".equals(text(refuse, R.id.tv_name_main)));
        refuse.findViewById(R.id.tv_refuse).performClick();
        waitFor("the refusal", refuse::isFinishing);
        assertEquals(4L, ((Number) visit("3006").get("confirmStatus")).longValue());
    }

    @Test
    public void agreedVisitShowsPassQr() throws Exception {
        MyVisitorsActivity a = openMyVisitors("zhangsan");
        ListView pending = list(a, VisitorsConfirmedFragment.class);
        waitFor("the pending list", () -> pending.getAdapter().getCount() == 2);
        VisitorsDetalisActivity d = openRow(a, pending, 1, VisitorsDetalisActivity.class);
        ImageView qr = d.findViewById(R.id.img_code);
        waitFor("the pass QR", () -> qr.getDrawable() != null);
        assertEquals("同意", text(d, R.id.tv_isagree));
        assertEquals("王芳", text(d, R.id.tv_name_main));
        assertEquals("VISIT|3002|王芳|" + visit("3002").get("visitEndDate"), decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // as a list row or a type-5 message opens them: an expired visit (3004, never confirmed, its end passed) and a
        // finished one (3003, agreed, its end passed)
        for (String[] visit : new String[][]{{"3004", "已过期"}, {"3003", "已完成"}}) {
            Intent i = new Intent(a, VisitorsDetalisActivity.class).putExtra("docId", visit[0]);
            VisitorsDetalisActivity ended = Robolectric.buildActivity(VisitorsDetalisActivity.class, i).setup().get();
            waitForReplies();
            assertEquals(visit[1], text(ended, R.id.tv_isagree));
        }
    }

    // ---- helpers ----

    static MyVisitorsActivity openMyVisitors(String user) {
        MainActivity main = startMain(user);
        main.findViewById(R.id.ll_my_visitors).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVisitorsActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(MyVisitorsActivity.class, i).setup().get();
    }

    private static VisitorsRegisterActivity openRegister(MyVisitorsActivity a) {
        a.findViewById(R.id.rl_title_right_button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VisitorsRegisterActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(VisitorsRegisterActivity.class, i).setup().get();
    }

    private static void fillForm(VisitorsRegisterActivity r) {
        ((TextView) r.findViewById(R.id.tv_startDate)).setText(day(1) + " 09:00");
        ((TextView) r.findViewById(R.id.tv_endDate)).setText(day(1) + " 11:00");
        ((EditText) r.findViewById(R.id.ed_reason)).setText("商务洽谈");
        ((EditText) r.findViewById(R.id.ed_name_main)).setText("李雷");
        ((EditText) r.findViewById(R.id.tv_phone_main)).setText("13812345678");
        ((EditText) r.findViewById(R.id.ed_company)).setText("华东设备公司");
        ((EditText) r.findViewById(R.id.ed_userId)).setText("31010119900101123X");
    }

    private static void assertToastOnSubmit(VisitorsRegisterActivity r, String toast) {
        ShadowToast.reset();
        r.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Row views as the form's list shows them (the adapters bind each row to its item). */
    private static View rowView(FragmentActivity a, int listId, int position) {
        ListView lv = a.findViewById(listId);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Presses the confirm button of the wheel dialog just shown (first choice). */
    private static void confirmWheel(FragmentActivity a) {
        idle();
        BaseNiceDialog shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseNiceDialog && f.getView() != null) shown = (BaseNiceDialog) f;
        }
        assertNotNull("a wheel dialog", shown);
        shown.getView().findViewById(R.id.tv_color_confirm).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T openRow(FragmentActivity a, ListView lv, int position, Class<T> screen) {
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.ll_rend).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("docId") != null);
        return (T) Robolectric.buildActivity((Class<? extends android.app.Activity>) screen, i).setup().get();
    }

    private static ListView list(FragmentActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    private static MyVisitorsListInfo row(ListView lv, int position) {
        return (MyVisitorsListInfo) lv.getAdapter().getItem(position);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> visit(String id) {
        for (Object v : (List<Object>) StubServers.state().get("visitors")) {
            if (id.equals(((Map<String, Object>) v).get("visitApplyId"))) return (Map<String, Object>) v;
        }
        throw new AssertionError("no visit " + id);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
