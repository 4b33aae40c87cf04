package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.qrPayload;
import static com.renrirex.sgrydt.activity.MealSteps.row;
import static com.renrirex.sgrydt.activity.MealSteps.serviceTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.SubaccountBean;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** 子账户管理 lists, adds, resets and deletes sub-accounts; an added sub-account logs in to its meal QR. */
public class SubaccountManagementActivityTest extends AppTestCase {

    private static Map<String, Object> subAccount(String mobile) {
        for (Map<String, Object> a : (List<Map<String, Object>>) StubServers.state().get("subAccounts")) {
            if (mobile.equals(a.get("BIND_MOBILE"))) {
                return a;
            }
        }
        return null;
    }

    private static void add(AddSubaccountActivity add, String name, String relation, String phone) {
        ((EditText) add.findViewById(R.id.ed_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_guanxi)).setText(relation);
        ((EditText) add.findViewById(R.id.ed_phone)).setText(phone);
        add.findViewById(R.id.tv_btn_add).performClick();
    }

    @Test
    public void addedSubAccountIsListedAndLogsInToItsMealCode() throws Exception {
        MainActivity main = serviceTab("zhangsan");
        SubaccountManagementActivity manage = open(main, main.findViewById(R.id.tv_subaccount_management), SubaccountManagementActivity.class);
        ListView list = manage.findViewById(R.id.listView);
        waitFor("the sub-accounts", () -> list.getAdapter().getCount() == 1);
        assertEquals("张小明", ((SubaccountBean) list.getAdapter().getItem(0)).getNICK_NAME());

        AddSubaccountActivity add = open(manage, manage.findViewById(R.id.rl_title_right_button), AddSubaccountActivity.class);
        add(add, "", "", "");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        add(add, "张小红", "", "");
        assertEquals("关系不能为空", ShadowToast.getTextOfLatestToast());
        add(add, "张小红", "子女", "");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        add(add, "张小红", "子女", "12812345678");
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        add(add, "张小红", "子女", "13912345678");
        waitFor("the add reply", () -> ShadowToast.showedToast("账号添加成功"));
        assertTrue(add.isFinishing());
        assertEquals("A1001", subAccount("13912345678").get("RELATION_ID"));
        waitFor("the list with the new sub-account", () -> list.getAdapter().getCount() == 2);

        // on the sub-account holder's own phone: nothing saved, so no auto-login of the owner races the typed login
        SharedPrefUtil.putUserId(RuntimeEnvironment.getApplication(), "");
        SharedPrefUtil.putUserPwd(RuntimeEnvironment.getApplication(), "");
        Intent qrIntent = logIn("13912345678", "123456");
        assertEquals(RepastQRActivity.class.getName(), qrIntent.getComponent().getClassName());
        assertEquals(0, qrIntent.getIntExtra("type", -1));
        assertEquals("-1", SharedPrefUtil.getIdType(RuntimeEnvironment.getApplication()));
        RepastQRActivity qr = Robolectric.buildActivity(RepastQRActivity.class, qrIntent).setup().get();
        assertEquals("13912345678", qrPayload((ImageView) qr.findViewById(R.id.img_repastQRcode)).getString("OWNER_ID"));
    }

    @Test
    public void passwordIsResetToTheOwnersAndSubAccountDeleted() {
        subAccount("13900000001").put("PAY_PSWD", "654321");
        MainActivity main = serviceTab("zhangsan");
        SubaccountManagementActivity manage = open(main, main.findViewById(R.id.tv_subaccount_management), SubaccountManagementActivity.class);
        ListView list = manage.findViewById(R.id.listView);
        waitFor("the sub-accounts", () -> list.getAdapter().getCount() == 1);

        row(list, 0).findViewById(R.id.tv_init_password).performClick();
        waitFor("the reset reply", () -> ShadowToast.showedToast("\"张小明\"密码初始化成功"));
        assertEquals("123456", subAccount("13900000001").get("PAY_PSWD"));

        row(list, 0).findViewById(R.id.tv_btn_delete).performClick();
        waitFor("the delete reply", () -> ShadowToast.showedToast("\"张小明\"账户删除成功"));
        assertEquals(null, subAccount("13900000001"));
        waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
    }

    /** A closed 子账户管理 no longer reloads its list when a later one adds a sub-account. */
    @Test
    public void closedScreenNoLongerReactsToAnAdd() {
        MainActivity main = serviceTab("zhangsan");
        main.findViewById(R.id.tv_subaccount_management).performClick();
        ActivityController<SubaccountManagementActivity> first =
                Robolectric.buildActivity(SubaccountManagementActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView firstList = first.get().findViewById(R.id.listView);
        waitFor("the sub-accounts", () -> firstList.getAdapter().getCount() == 1);
        first.get().finish();
        first.pause().stop().destroy();

        SubaccountManagementActivity manage = open(main, main.findViewById(R.id.tv_subaccount_management), SubaccountManagementActivity.class);
        ListView list = manage.findViewById(R.id.listView);
        waitFor("the sub-accounts", () -> list.getAdapter().getCount() == 1);
        AddSubaccountActivity add = open(manage, manage.findViewById(R.id.rl_title_right_button), AddSubaccountActivity.class);
        add(add, "张小红", "子女", "13912345678");
        waitFor("the list with the new sub-account", () -> list.getAdapter().getCount() == 2);
        assertEquals(1, firstList.getAdapter().getCount());
    }
}
