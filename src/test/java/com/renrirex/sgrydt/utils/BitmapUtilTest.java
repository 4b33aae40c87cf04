package com.renrirex.sgrydt.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QR codes the app shows (meal, visitor, door) decode back to the text they were made from. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void qrWithLogoDecodesToItsText() throws Exception {
        Bitmap logo = BitmapUtil.createWhiteSideBitmap(
                BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.tubiao));
        String text = CryptHelper.encode("{\"userId\":\"zhangsan\",\"name\":\"张三\",\"time\":\"2020-01-01 08:00:00\"}");
        assertEquals(text, com.renrirex.sgrydt.AppTestCase.decodeQr(BitmapUtil.createQRCodeWithLogo(text, logo)));
        assertEquals("访客二维码 V0001", com.renrirex.sgrydt.AppTestCase.decodeQr(BitmapUtil.createQRCodeWithLogo("访客二维码 V0001", null)));
    }
}
