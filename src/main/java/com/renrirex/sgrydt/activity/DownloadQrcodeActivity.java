/*
 * Shows a QR code for a fixed download page address, with the launcher icon as its logo. While
 * this screen is open, the window brightness is raised to at least 155 of 255. Encoding runs on a
 * background thread and the result is set on the image view afterwards.
 */
package com.renrirex.sgrydt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.BitmapUtil;

public class DownloadQrcodeActivity extends BaseToolbarActivity {

    private ImageView qrCodeImage;
    /**
     * Address encoded into the QR code by createQrCode.
     */
    private String url = "http://download.example:81/app/index.html"; //下载地址

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download_qrcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTitleBar();
        qrCodeImage = (ImageView) findViewById(R.id.image_qrcode);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // System brightness runs from 0 to 255. Values below 155 are raised, for example 80
        // becomes 155, and higher values are kept. Only this window's brightness changes; the
        // system setting is not written.
        int brightness = getScreenBrightness();
        if (brightness < 155){
            brightness = 155;
        }
        setWindowBrightness(brightness);
        createQrCode();
    }

    /**
     * 初始化标题栏控件。
     */
    public void initTitleBar() {
        setTitle("下载地址");
        showLeftText(R.mipmap.title_back,"返回");
    }

    private void createQrCode() {
        // Encodes on a background thread; onPostExecute runs on the UI thread, and a failed encode
        // returns null and leaves the image empty.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtil.createQRCodeWithLogo(url, logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    qrCodeImage.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }


    /**
     * 获取屏幕的亮度
     */
    private int getScreenBrightness() {
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // If the system value cannot be read, full brightness is used.
            value = 255;
        }
        return value;
    }


    /**
     * 设置窗口亮度
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Converts the 0–255 value to the 0–1 scale the window expects, for example 155 gives
        // about 0.61 and 255 gives 1.0.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }
}
