package com.renrirex.sgrydt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.DefaultMealAddressActivity;
import com.renrirex.sgrydt.activity.DepartmentMealShareActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.OnlineOrderingActivity;
import com.renrirex.sgrydt.activity.OnlineOrderingActivity2;
import com.renrirex.sgrydt.activity.SubaccountManagementActivity;
import com.renrirex.sgrydt.activity.SubaccountOrderActivity;
import com.renrirex.sgrydt.net.NetWork;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity tab 2 (餐饮服务): the account summary, and each entry opens its meal screen. */
public class ServiceFragmentTest extends AppTestCase {

    @Test
    public void serviceTabOpensEachMealScreen() {
        MainActivity main = startMain("zhangsan");
        main.findViewById(R.id.foot_bar_service).performClick();
        TextView summary = main.findViewById(R.id.tv_summary);
        waitFor("the catering account", () -> summary.getText().toString().startsWith("账户余额"));

        int[] entries = {R.id.tv_online_ordering, R.id.tv_online_ordering2, R.id.tv_subaccount_order,
                R.id.tv_default_meal_address, R.id.tv_department_meal_share, R.id.tv_subaccount_management};
        Class<?>[] screens = {OnlineOrderingActivity.class, OnlineOrderingActivity2.class, SubaccountOrderActivity.class,
                DefaultMealAddressActivity.class, DepartmentMealShareActivity.class, SubaccountManagementActivity.class};
        okhttp3.Dispatcher calls = NetWork.getInstance().okHttpClient.dispatcher();
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            waitFor(screens[i].getSimpleName() + " to load", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }
}
