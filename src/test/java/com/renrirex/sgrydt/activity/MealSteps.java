package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.AppTestCase.startMain;
import static com.renrirex.sgrydt.AppTestCase.next;
import static com.renrirex.sgrydt.AppTestCase.pickWheel;
import static com.renrirex.sgrydt.AppTestCase.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyOrderBean;
import com.renrirex.sgrydt.fragment.PendingOrderFragment2;
import com.renrirex.sgrydt.utils.CryptHelper;
import com.renrirex.sgrydt.view.MyDatePicker;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** Steps the meal tests share: the service tab, the screens it starts, wheel dialogs, list rows and QR payloads. */
final class MealSteps {

    private MealSteps() {
    }

    /** MainActivity of the user on the service tab (餐饮服务) once its account summary is shown. */
    static MainActivity serviceTab(String user) {
        MainActivity main = startMain(user);
        main.findViewById(R.id.foot_bar_service).performClick();
        TextView summary = main.findViewById(R.id.tv_summary);
        waitFor("the catering account", () -> summary.getText().toString().startsWith("账户余额"));
        return main;
    }

    /** Clicks a view of {@code from} and builds the screen of class {@code cls} it starts. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> cls) {
        clicked.performClick();
        return next(from, cls);
    }

    /** Clicks a field that opens a wheel dialog (NiceDialog), turns the wheel to {@code item} and confirms. */
    static void pick(View field, int item) {
        field.performClick();
        pickWheel(item);
    }

    /** The row view the list's adapter draws for {@code position} (as the user sees it). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the "+" of the AmountView in {@code parent} {@code times} times. */
    static void plus(View parent, int times) {
        View plus = parent.findViewById(R.id.amount_view).findViewById(R.id.btnIncrease);
        for (int k = 0; k < times; k++) {
            plus.performClick();
        }
    }

    /** Waits until the loading dialog (LoadingDialog's ProgressDialog), if one was shown last, is closed. */
    static void loaded(String what) {
        waitFor(what, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks a day in the date dialog the field opens (MyDatePicker) and confirms it. */
    static Dialog pickDay(View field, String day) {
        field.performClick();
        waitFor("the date dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.main_mdp) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((MyDatePicker) d.findViewById(R.id.main_mdp)).setDay(day);
        d.findViewById(R.id.tv_date_confirm).performClick();
        return d;
    }

    /** The list of a tab of 我的订单 (0 待扣, 1 已扣, 2 已作废) once its first page is shown. */
    static ListView orders(SubaccountOrderActivity orders, int tab) {
        orders.findViewById(new int[]{R.id.rl_daikou, R.id.rl_yikou, R.id.rl_yizuofei}[tab]).performClick();
        PendingOrderFragment2 f = null;
        for (Fragment g : orders.getSupportFragmentManager().getFragments()) {
            if (g instanceof PendingOrderFragment2 && ((PendingOrderFragment2) g).mytype == tab) {
                f = (PendingOrderFragment2) g;
            }
        }
        ListView list = f.getView().findViewById(R.id.listView);
        waitFor("the orders", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The row position of an order in a 我的订单 list, -1 if it is not listed. */
    static int orderRow(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderId.equals(((MyOrderBean) list.getAdapter().getItem(i)).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps 取消订单 on a row, types the reason and confirms. */
    static void cancelOrder(ListView list, int position, String reason) {
        row(list, position).findViewById(R.id.tv_btn_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_cancel_input)).setText(reason);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reason dialog to close", () -> !d.isShowing());
    }

    /** Orders the server holds for a person. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> serverOrders(String person) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : (List<Map<String, Object>>) StubServers.state().get("orders")) {
            if (person.equals(o.get("PERSON_ID"))) {
                l.add(o);
            }
        }
        return l;
    }

    /** Reads the QR code shown in the image view and decrypts it with the app's key. */
    static JSONObject qrPayload(ImageView image) throws Exception {
        String text = com.renrirex.sgrydt.AppTestCase.decodeQr(((BitmapDrawable) image.getDrawable()).getBitmap());
        return new JSONObject(CryptHelper.decode(text));
    }
}
