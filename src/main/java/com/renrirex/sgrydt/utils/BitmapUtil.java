package com.renrirex.sgrydt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * description: 图片工具类（二维码生成、图片压缩）
 */
public class BitmapUtil {

    //二维码边长（px）
    private static final int QR_SIZE = 500;
    //上传图片最长边（px）
    private static final int PUBLISH_IMAGE_MAX_SIDE = 1280;
    private static final int PUBLISH_IMAGE_QUALITY = 80;

    private BitmapUtil() {
    }

    /**
     * 生成中间带logo的二维码
     *
     * @param content 二维码内容
     * @param logo    中间显示的图片，为null时不显示
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        //中间有logo，使用最高容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo == null) {
            return bitmap;
        }
        //logo占二维码边长的1/5，画在正中间
        int logoSize = width / 5;
        int left = (width - logoSize) / 2;
        int top = (height - logoSize) / 2;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), paint);
        return bitmap;
    }

    /**
     * 给图片加一圈白色圆角边框（用作二维码中间的logo）
     */
    public static Bitmap createWhiteSideBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int side = Math.max(Math.min(width, height) / 10, 1);
        Bitmap result = Bitmap.createBitmap(width + side * 2, height + side * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), side, side, paint);
        canvas.drawBitmap(src, side, side, paint);
        return result;
    }

    /**
     * 压缩本地图片并转为Base64字符串（用于提交）
     *
     * @param localImagePath 本地图片路径
     * @return Base64字符串，图片读取失败时返回""
     */
    public static String getPublishImagePath(String localImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localImagePath, options);
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > PUBLISH_IMAGE_MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(localImagePath, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, PUBLISH_IMAGE_QUALITY, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
