package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.loaded;
import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.pick;
import static com.renrirex.sgrydt.activity.MealSteps.pickDay;
import static com.renrirex.sgrydt.activity.MealSteps.serviceTab;
import static com.renrirex.sgrydt.activity.OnlineOrderingActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** 默认送餐点维护 saves the default delivery point, which the service tab then shows and ordering starts from. */
public class DefaultMealAddressActivityTest extends AppTestCase {

    @Test
    public void defaultPointIsSavedShownAndPrefillsOrdering() {
        MainActivity main = serviceTab("zhangsan");
        TextView summary = main.findViewById(R.id.tv_summary);
        assertTrue(summary.getText().toString().endsWith("默认送餐点：未设置"));

        DefaultMealAddressActivity address = open(main, main.findViewById(R.id.tv_default_meal_address), DefaultMealAddressActivity.class);
        loaded("the areas");
        address.findViewById(R.id.tv_keep).performClick();
        assertEquals("请先选择送餐区域", ShadowToast.getTextOfLatestToast());
        pick(address.findViewById(R.id.tv_region), 1);
        address.findViewById(R.id.tv_keep).performClick();
        assertEquals("请先选择一级送餐点", ShadowToast.getTextOfLatestToast());
        pick(address.findViewById(R.id.tv_1address), 0);
        assertEquals("办公楼送餐点", ((TextView) address.findViewById(R.id.tv_1address)).getText().toString());
        address.findViewById(R.id.tv_keep).performClick();
        waitFor("the save reply", () -> ShadowToast.showedToast("修改成功"));
        assertTrue(address.isFinishing());
        for (Map<String, Object> u : (List<Map<String, Object>>) StubServers.state().get("users")) {
            if ("zhangsan".equals(u.get("userId"))) {
                assertEquals("WP03", u.get("defaultPoint"));
            }
        }
        waitFor("the service tab to show it", () -> summary.getText().toString().endsWith("默认送餐点：办公楼送餐点"));

        OnlineOrderingActivity ordering = open(main, main.findViewById(R.id.tv_online_ordering), OnlineOrderingActivity.class);
        assertEquals("办公区", ((TextView) ordering.findViewById(R.id.tv_region)).getText().toString());
        assertEquals("办公楼送餐点", ((TextView) ordering.findViewById(R.id.tv_1address)).getText().toString());
        loaded("the areas and meal types");
        pickDay(ordering.findViewById(R.id.tv_time), day(2));
        pick(ordering.findViewById(R.id.tv_mealtype), 1);
        ordering.findViewById(R.id.tv_next).performClick();
        assertEquals("CT02", shadowOf(ordering).getNextStartedActivity().getStringExtra("canteenId"));
    }
}
