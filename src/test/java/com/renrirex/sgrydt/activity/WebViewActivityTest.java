package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Home → 我的团队 → 人员实时分布图 opens the map page for the signed-in leader (lisi, app_admin). */
public class WebViewActivityTest extends AppTestCase {

    @Test
    public void teamMapOpensOnTheBuiltUrl() throws IOException {
        MainActivity main = startMain("lisi");
        Intent team = openHomeMenu(main, R.id.grid_work_menu, "我的团队");
        PersonnelDynamicActivity personnel = Robolectric.buildActivity(PersonnelDynamicActivity.class, team).setup().get();

        personnel.findViewById(R.id.ll_shishifenbu_layout).performClick();
        Intent map = shadowOf(personnel).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), map.getComponent().getClassName());
        String url = "http://maps.example:7017/sg_rydw/index.html?page=1&userid=lisi";
        assertEquals(url, map.getStringExtra("url"));
        assertEquals("人员实时分布图", map.getStringExtra("title"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, map).setup().get();
        assertEquals("人员实时分布图", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // an image of the page comes through the app's interceptor as the server sent it
        byte[] png = readAll(shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "http://image-host.example:81/img/marker.png").getData());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
