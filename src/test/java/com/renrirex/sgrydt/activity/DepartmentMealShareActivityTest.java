package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.serviceTab;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ShareUserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The service tab's 部门餐分享 lists the department's colleagues; sharing sends one a type-8 message. */
public class DepartmentMealShareActivityTest extends AppTestCase {

    @Test
    public void shareReachesTheColleagueAsAMessage() {
        MainActivity main = serviceTab("zhangsan");
        DepartmentMealShareActivity share = open(main, main.findViewById(R.id.tv_department_meal_share), DepartmentMealShareActivity.class);
        ListView list = share.findViewById(R.id.listView);
        waitFor("the colleagues", () -> list.getAdapter().getCount() == 1 + 3);
        assertEquals("李四", ((ShareUserBean) list.getAdapter().getItem(1)).getFULL_NAME());

        ((EditText) share.findViewById(R.id.ed_querycontent)).setText("赵");
        share.findViewById(R.id.tv_query).performClick();
        waitFor("the filtered list", () -> list.getAdapter().getCount() == 1 + 1);
        assertEquals("zhaoliu", ((ShareUserBean) list.getAdapter().getItem(1)).getPERSON_ID());

        list.performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the share reply", () -> ShadowToast.showedToast("分享成功！"));
        assertEquals("赵六", ((TextView) share.findViewById(R.id.tv_userName)).getText().toString());

        Map<String, Object> msg = null;
        for (Map<String, Object> m : (List<Map<String, Object>>) StubServers.state().get("messages")) {
            if ("zhaoliu".equals(m.get("userId"))) {
                msg = m;
            }
        }
        assertEquals(8, ((Number) msg.get("itemType")).intValue());
        assertEquals("zhangsan", msg.get("createUser"));
        assertEquals("zhangsan", msg.get("objectKey"));
        assertEquals("部门工作餐分享", msg.get("reason"));
    }
}
