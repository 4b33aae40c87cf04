/*
 * Shows the user's profile (name, department, employee code and avatar) and a payment QR code
 * built from an encoded JSON payload with the avatar as its centre logo. Creation takes the user
 * info and avatar from the Intent, raises window brightness to at least 155 of 255, and generates
 * the first code. crateQR runs again whenever the refresh text is tapped or the payment-count
 * control changes. Each run embeds a fresh UUID and an expiry two hours ahead, and the label shows
 * that expiry as HH:mm.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MineInfo;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.CryptHelper;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.AmountView;
import com.renrirex.sgrydt.view.RoundImageView;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class MyQrcodeActivity extends IBaseToolbarActivity {
    private ImageView business_card_brcode; //二维码
    private Bitmap headBitmap; //获取头像
    private TextView tv_chaoshi; //二维码有效时间
    private TextView tv_refresh; //刷新二维码
    private AmountView mAmountView; //支付次数控制
    private RoundImageView image_head;
    private TextView name;
    private TextView department;
    private TextView user_id;

    private MineInfo mineInfo; //用户信息
    /**
     * Centre logo for the QR code. It is built from headBitmap on the first crateQR call and
     * reused by every later call.
     */
    private Bitmap myMap;
    /**
     * Payment count put into the payload as PAY_NUM. It starts at 1, which is also the control's
     * minimum.
     */
    private int number = 1; //默认值为1

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_qr_code;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化控件
        initViews();
        //初始化数据
        initData();
        //初始化点击事件
        initListener();
    }

    private void initListener() {
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新生成二维码
                crateQR();
            }
        });
        // initListener runs after initData, so the control starts at 1, matching the payload of
        // the first QR code.
        mAmountView.setAmount(number);
        mAmountView.setMiniNumber(1);
        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                //先判断当前数值，如果当前数值为1 且 数值变为1时不再重新生成二维码
                if (!(number == 1 && amount == 1)) {
                    number = amount;
                    crateQR();
                }
            }
        });
    }

    private void initViews() {
        //标题栏，返回
        initTitleBar();
        business_card_brcode = (ImageView) findViewById(R.id.business_card_brcode);
        image_head = (RoundImageView) findViewById(R.id.image_head);
        name = (TextView) findViewById(R.id.name);
        tv_chaoshi = (TextView) findViewById(R.id.tv_chaoshi);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);

        department = (TextView) findViewById(R.id.department);
        user_id = (TextView) findViewById(R.id.user_id);
        mAmountView = (AmountView) findViewById(R.id.amount_view);

        // Sizes the QR image to a square 68% of the screen width. For a 1080 px wide screen: 1080
        // × 0.68 = 734.4, cast to 734 px for both sides.
        ViewGroup.LayoutParams params = business_card_brcode.getLayoutParams();
        params.width = (int) (DisplayUtil.getScreenWidth(this) * 0.68f);
        params.height = params.width;
        business_card_brcode.setLayoutParams(params);
    }

    public void initTitleBar() {
        showTitleLeftButton();
        setTitle("我的二维码");
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化data操作
     */
    private void initData() {
        setTitle("我的二维码");
        //屏幕亮度至少调至155
        int screenBrightness = getScreenBrightness();
        int i = 155;
        if (screenBrightness >= i) i = screenBrightness;
        setWindowBrightness(i);
        mineInfo = getIntent().getParcelableExtra("mineInfo");
        headBitmap = getIntent().getParcelableExtra("headBitmap");
        // Without user info, no QR code is generated on creation.
        if (mineInfo != null) {
            name.setText(mineInfo.getFullName());
            if (TextUtils.isEmpty(mineInfo.getOrgName())) {
                department.setVisibility(View.GONE);
            } else {
                department.setVisibility(View.VISIBLE);
                department.setText(mineInfo.getOrgName()); //所属部门
            }
            user_id.setText("(" + mineInfo.getEmpCode() + ")"); //工号
            if (headBitmap != null) {
                image_head.setImageBitmap(headBitmap); //头像
            } else {
                // A missing avatar falls back to the placeholder image for the QR logo, but the
                // round head view is left as it is.
                headBitmap = BitmapFactory.decodeResource(super.getResources(), R.mipmap.touxiang_zhanwei);
            }
            //生成二维码
            crateQR();
        }
    }


    /**
     * Stops with a long toast if no user id is stored. Otherwise it builds the payload JSON (owner
     * id, expiry, count, mode "0", an empty USER_ID, a new UUID), encodes it with CryptHelper, and
     * renders it as a QR bitmap with the logo. Any failure while building is only printed, which
     * leaves the previous image in place.
     */
    public void crateQR() {
        //获取用户ID
        String userId = SharedPrefUtil.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            //用户id为空
            showLongToast("用户账号异常！请与管理员联系");
            return;
        }
        Intent intent = getIntent();
        long timeMillis = new Date().getTime();
        // 7,200,000 ms is two hours, so INVALID_TIME is the current time plus two hours, formatted
        // as yyyy/MM/dd HH:mm:ss.
        long sumTime = 7200000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String myTime = "";
        try {
            myTime = format.format(new Date(timeMillis + sumTime));
            int info_code = new Random().nextInt(100000000);
            if (headBitmap == null) { //默认头像
                headBitmap = BitmapFactory.decodeResource(super.getResources(), R.mipmap.touxiang_zhanwei);
            }
            if (myMap == null) { //默认二维码中间显示图像
                myMap = BitmapUtil.createWhiteSideBitmap(headBitmap);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OWNER_ID", userId);
            jsonObject.put("INVALID_TIME", myTime);
            jsonObject.put("PAY_NUM", number);
            jsonObject.put("QR_MODE", "0");
            jsonObject.put("USER_ID", "");
            jsonObject.put("UUID", getUUID());
            Bitmap bitmap = BitmapUtil.createQRCodeWithLogo(new String(CryptHelper.encode(jsonObject.toString())
                    .getBytes("UTF-8"), "UTF-8"), myMap);
            business_card_brcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent.getIntExtra("type", -1) == 3) {
            // Characters 11 to 15 of the yyyy/MM/dd HH:mm:ss text are the HH:mm part.
            String str = myTime.substring(11, 16);
            String newMyChaoShi = "二维码将在" + str + "后失效";
            SpannableString strChangeColor = new SpannableString(newMyChaoShi);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E85647"));
            strChangeColor.setSpan(colorSpan, 5, (str.length() + 5), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //显示二维码失效时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date()); //设置当前时间为日历时间
                // Computes the expiry separately here as now plus two hours, in HH:mm form, for
                // the label.
                calendar.add(Calendar.HOUR_OF_DAY, 2); //小时加2
                Date date = calendar.getTime(); //日历时间转换成日期类型
                SimpleDateFormat sdff = new SimpleDateFormat("HH:mm");
                String s = sdff.format(date);
                String newMyChaoShi = "二维码将在" + s + "后失效";
                SpannableString strChangeColor = new SpannableString(newMyChaoShi);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E85647"));
                // The prefix "二维码将在" has 5 characters, so the color span runs from index 5 to 5 +
                // 5 = 10 and covers exactly the HH:mm time.
                strChangeColor.setSpan(colorSpan, 5, (s.length() + 5), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_chaoshi.setText(strChangeColor);//设置给TextView
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window brightness is a fraction from 0 to 1, so the 0–255 value is scaled: 155 / 255 ≈
        // 0.61.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * 获取屏幕亮度
     */
    private int getScreenBrightness() {
        int nowBrightnessValue = 255;
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return nowBrightnessValue;
    }

    /**
     * Each call returns a new random UUID, which makes every generated payload unique even when
     * all other fields are the same.
     */
    public String getUUID() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        return str;
    }
}
