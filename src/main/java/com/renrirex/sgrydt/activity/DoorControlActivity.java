/*
 * Shows a door-access QR code for the current user. requestQRCode asks MineDataSource for the code
 * content and a time, encodes the content with a logo into a bitmap, and hands both to showViews
 * on the UI thread. showViews shows the code, its corner images and an expiry time five minutes
 * after the returned time. The refresh text repeats the request.
 */
package com.renrirex.sgrydt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.zxing.WriterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorControlActivity extends BaseToolbarActivity {

    private FrameLayout frameLayout;
    private ImageView qrImageView;
    private ImageView ltImageView;
    private ImageView lbImageView;
    private ImageView rtImageView;
    private ImageView rbImageView;
    private TextView validityPeriodTv;//二维码有效期
    private TextView refreshTv;

    private MineDataSource dataSource;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_door_control;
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

    private void initView(){
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        qrImageView = (ImageView) findViewById(R.id.image_qrcode);
        ltImageView = (ImageView) findViewById(R.id.image_lt);
        lbImageView = (ImageView) findViewById(R.id.image_lb);
        rtImageView = (ImageView) findViewById(R.id.image_rt);
        rbImageView = (ImageView) findViewById(R.id.image_rb);
        validityPeriodTv = (TextView) findViewById(R.id.tv_validity_period);
        refreshTv = (TextView) findViewById(R.id.refresh);
        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQRCode();
            }
        });
    }

    private void initData(){
        setTitle("休息室门禁");
        showLeftText(R.mipmap.title_back,"返回");
        // Makes the QR frame a square 68% of the screen width, for example 1080 px wide gives
        // (int) 734.4 = 734 px a side. The cast requires the frame's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = (int)(DisplayUtil.getScreenWidth(this) * 0.68f);
        params.height = params.width;
        frameLayout.setLayoutParams(params);
        dataSource = new MineDataSource();
        requestQRCode();
    }

    private void requestQRCode(){
        try {
            JSONObject params = new JSONObject();
            // If building these parameters throws, the catch is reached before the loading dialog
            // is shown, so nothing has to be dismissed.
            params.put("isVaild","1");
            params.put("userId", SharedPrefUtil.getUserId(this));
            LoadingDialog.show(this);
            dataSource.getDoorQRCode(params, new MineDataSource.DoorQRCodeCallback() {
                @Override
                public void onSuccess(final String qrContent, final String validTime) {
                    // Empty content draws nothing, but the loading dialog is still dismissed
                    // below.
                    if (!TextUtils.isEmpty(qrContent)){
                        try {
                            // The bitmap is encoded inside the callback; only the view update is
                            // posted with runOnUiThread, so the callback may run off the UI
                            // thread. If encoding fails, the old views stay as they were.
                            final Bitmap bitmap = BitmapUtil.createQRCodeWithLogo(qrContent, BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showViews(bitmap, validTime);
                                }
                            });
                        }catch (WriterException e){
                            e.printStackTrace();
                        }
                    }
                    LoadingDialog.dismiss();
                }

                @Override
                public void onWbsCallFailed(final String msg) {
                    // The dialog and toast are posted to the UI thread, in the same way as the
                    // views on the success path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            showShortToast(msg);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showViews(Bitmap bitmap, String validTime){
        // Corner images are set only together with a real code, so a failed encode leaves the
        // frame empty.
        if (bitmap != null){
            qrImageView.setImageBitmap(bitmap);
            ltImageView.setImageResource(R.mipmap.yunajiao_zuoshang);
            lbImageView.setImageResource(R.mipmap.yunajiao_zuoxia);
            rtImageView.setImageResource(R.mipmap.yunajiao_youshang);
            rbImageView.setImageResource(R.mipmap.yunajiao_youxia);
        }

        if (!TextUtils.isEmpty(validTime)){
            // The server time must match yyyy-MM-dd HH:mm:ss; a parse failure leaves the validity
            // text unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(sdf.parse(validTime));
                // The code is shown as valid for five minutes after the returned time, for example
                // 09:58:30 gives 10:03.
                cal.add(Calendar.MINUTE,5);
                SimpleDateFormat getTime = new SimpleDateFormat("HH:mm");
                String finalTime = getTime.format(cal.getTime());
                SpannableString spannableString = new SpannableString("二维码将在"+finalTime+"后失效");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E85647"));
                // The prefix before the time is five characters long, so the span from 5 to 5 +
                // length colours exactly the HH:mm part, characters 5 to 10.
                spannableString.setSpan(colorSpan,5,finalTime.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                validityPeriodTv.setText(spannableString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
