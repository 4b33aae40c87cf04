package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.MealSteps.open;
import static com.renrirex.sgrydt.activity.MealSteps.plus;
import static com.renrirex.sgrydt.activity.MealSteps.qrPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

/** Mine → 我的二维码 shows the payment code of the user, with an amount selector and two hours' validity. */
public class MyQrcodeActivityTest extends AppTestCase {

    @Test
    public void mineOpensPaymentCodeThatDecodesToTheUsersPayload() throws Exception {
        MainActivity main = startMain("zhangsan");
        main.findViewById(R.id.foot_bar_mine).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        waitFor("the profile", () -> "张三".equals(((TextView) mine.findViewById(R.id.name)).getText().toString()));
        long before = System.currentTimeMillis();
        MyQrcodeActivity qr = open(main, mine.findViewById(R.id.layout_toermweima), MyQrcodeActivity.class);
        long after = System.currentTimeMillis();

        assertEquals("张三", ((TextView) qr.findViewById(R.id.name)).getText().toString());
        assertEquals("生产部", ((TextView) qr.findViewById(R.id.department)).getText().toString());
        ImageView image = qr.findViewById(R.id.business_card_brcode);
        JSONObject p = qrPayload(image);
        assertEquals("zhangsan", p.getString("OWNER_ID"));
        assertEquals("0", p.getString("QR_MODE"));
        assertEquals("", p.getString("USER_ID"));
        assertEquals(1, p.getInt("PAY_NUM"));
        long invalid = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(p.getString("INVALID_TIME")).getTime();
        long twoHours = 2 * 60 * 60 * 1000L;
        assertTrue(invalid >= before / 1000 * 1000 + twoHours && invalid <= after + twoHours);
        assertTrue(((TextView) qr.findViewById(R.id.tv_chaoshi)).getText().toString().matches("二维码将在\\d\\d:\\d\\d后失效"));

        plus(qr.findViewById(android.R.id.content), 1);
        assertEquals(2, qrPayload(image).getInt("PAY_NUM"));
    }
}
