package com.renrirex.sgrydt.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QR codes the app shows (meal, visitor, door) decode back to the text they were made from. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    private static String decode(Bitmap qr) throws Exception {
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrWithLogoDecodesToItsText() throws Exception {
        Bitmap logo = BitmapUtil.createWhiteSideBitmap(
                BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.tubiao));
        String text = CryptHelper.encode("{\"userId\":\"zhangsan\",\"name\":\"张三\",\"time\":\"2020-01-01 08:00:00\"}");
        assertEquals(text, decode(BitmapUtil.createQRCodeWithLogo(text, logo)));
        assertEquals("访客二维码 V0001", decode(BitmapUtil.createQRCodeWithLogo("访客二维码 V0001", null)));
    }
}
