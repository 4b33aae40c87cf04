/*
 * Displays a QR code for storing or taking laundry, built from the stored user id, an expiry two
 * hours ahead, a random UUID and a "0"/"1" mode flag. onCreate runs initTitleBar, initView,
 * initData and initAction in that order: initView sizes the image and reads the radio state,
 * initData may override the mode from the "washFlag" extra, raises the window brightness and draws
 * the first code, and initAction wires the radio group and the refresh text. Each call to crateQR
 * builds a fresh payload and redraws both the code and the expiry caption.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.CryptHelper;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class WashEwmActivity extends BaseToolbarActivity implements RadioGroup.OnCheckedChangeListener {

	private ImageView business_card_brcode;
	/**
	 * Placeholder avatar decoded once; myMap is derived from it by createWhiteSideBitmap on the
	 * first crateQR and then reused as the logo for later codes.
	 */
	private Bitmap headBitmap;
	private Bitmap myMap;
	private RadioButton rb_washQu, rb_washCun;
	private RadioGroup rg_wash;
	private TextView tv_chaoshi, tv_refresh;
	/**
	 * Kept in step with the checked radio button and passed to crateQR as "0" or "1".
	 */
	private int washFlag = 0;  //存 0 取 1
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		initTitleBar();
		initView();
		initData();
		initAction();
	}

	private void initAction(){
		rg_wash.setOnCheckedChangeListener(this);

		tv_refresh.setOnClickListener(new View.OnClickListener() {  //刷新二维码
			@Override
			public void onClick(View v) {
				// Refreshing keeps the current mode but yields a new UUID and a new expiry, so
				// each tap produces a different code.
				if (washFlag == 0) {
					crateQR("0");
				} else {
					crateQR("1");
				}
			}
		});

	}
	private void initView(){
		rb_washQu = (RadioButton) findViewById(R.id.rb_washQu);
		rb_washCun = (RadioButton) findViewById(R.id.rb_washCun);
		rg_wash = (RadioGroup) findViewById(R.id.rg_wash);

		tv_chaoshi = (TextView) findViewById(R.id.tv_chaoshi);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);

		business_card_brcode = (ImageView) findViewById(R.id.business_card_brcode);
		ViewGroup.LayoutParams layoutParams = business_card_brcode.getLayoutParams();
		// The code is drawn in a square 68% of the screen width, e.g. 1080 px gives 734 px on each
		// side.
		layoutParams.width = (int) (DisplayUtil.getScreenWidth(this) * 0.68f);
		layoutParams.height = layoutParams.width;
		business_card_brcode.setLayoutParams(layoutParams);

		// The mode starts from the layout's radio state; initData may override it right after.
		if(rb_washCun.isChecked()){
			washFlag = 0;
		} else {
			washFlag = 1;
		}
	}

	private void initData(){
		// The extra is offset by one from the mode: 1 selects mode 0 and 2 selects mode 1, while 0
		// or any other value keeps the mode read in initView.
		int intExtra = getIntent().getIntExtra("washFlag", 0);
		if(intExtra == 1){
			washFlag = 0;
			rb_washCun.setChecked(true);
			rb_washQu.setChecked(false);
		} else if(intExtra == 2){
			washFlag = 1;
			rb_washCun.setChecked(false);
			rb_washQu.setChecked(true);
		}

		int light = getScreenBrightness();  //调整屏幕亮度
        if ( light < 155) light = 155;    //亮度不低于155
        // Only this window is brightened, e.g. the floor of 155 becomes 155/255 ≈ 0.61; the system
        // setting is left unchanged.
        setWindowBrightness(light);

		headBitmap = BitmapFactory.decodeResource(super.getResources(), R.mipmap.touxiang_zhanwei);

		if (washFlag == 0) {
			crateQR("0");
		} else {
			crateQR("1");
		}
	}

	/**
	 * 生成二维码
	 */
	private void crateQR(String washFlag) {

		String userId = SharedPrefUtil.getUserId(this);
		// With no stored user id no code is drawn and the caption is left as it was.
		if(TextUtils.isEmpty(userId)){
			showLongToast("用户账号异常！请与管理员联系");
			return;
		}

		Intent intent = getIntent();
		long l = System.currentTimeMillis();
		String format1 = "";
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// Adds 2 × 60 × 60 × 1000 = 7,200,000 ms, so INVALID_TIME is two hours after now.
			format1 = sdf.format(new Date(l + 2 * 60 * 60 * 1000)); // 2小时后

			Random rand = new Random();
			int randNum = rand.nextInt(100000000);

			if (headBitmap == null) {
				headBitmap = BitmapFactory.decodeResource(super.getResources(), R.mipmap.touxiang_zhanwei);
			}
			if (myMap == null) {
				myMap = BitmapUtil.createWhiteSideBitmap(headBitmap);
			}

			JSONObject jobToken = new JSONObject();
			jobToken.put("PERSON_ID", userId);
			jobToken.put("INVALID_TIME", format1);
			jobToken.put("UUID", getUUID());
			jobToken.put("WashingQrFlag", washFlag);

			Log.d("测试",jobToken.toString());

			// The JSON text is passed through CryptHelper.encode and the result becomes the QR
			// content, drawn with myMap as its logo.
			business_card_brcode.setImageBitmap(BitmapUtil.createQRCodeWithLogo(
					new String(CryptHelper.encode(jobToken.toString()).getBytes("UTF-8"), "UTF-8"), myMap));
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 动态换文字
		if (intent.getIntExtra("type", -1) == 3) {
			// Characters 11 to 15 of "yyyy/MM/dd HH:mm:ss" are the "HH:mm" part, so the caption
			// reuses the expiry written into the payload.
			String substring = format1.substring(11, 16);
			String str = "二维码将在" + substring + "后失效";
			SpannableString spannableString = new SpannableString(str);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E85647"));
			// The span starts at 5, the length of "二维码将在", so only the time, e.g. "10:30" at
			// indices 5 to 9, is colored.
			spannableString.setSpan(colorSpan, 5, 5 + substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_chaoshi.setText(spannableString);

		} else {
			 SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Calendar calender = Calendar.getInstance();
				calender.setTime(new Date());
				// This branch works out now plus two hours again with Calendar instead of reusing
				// format1, and keeps only hours and minutes for the caption.
				calender.add(Calendar.HOUR_OF_DAY, 2);
				String str = new SimpleDateFormat("HH:mm").format(calender.getTime());
				String t = "二维码将在" + str + "后失效";
				SpannableString spannableString = new SpannableString(t);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E85647"));
				spannableString.setSpan(colorSpan, 5, 5 + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_chaoshi.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	@Override
	protected void onLeftTextClicked() {
		finish();
	}

	@Override
	protected void onRightTextClicked() {

	}

	public void initTitleBar() {
		setTitle("洗涤二维码");
		showLeftText(R.mipmap.title_back,"返回");
	}

	/**
	 * 调整当前窗口亮度
	 * @param  light 亮度，范围0~255
	 */
	private void setWindowBrightness(int light){
		Window window = getWindow();
		WindowManager.LayoutParams layout = window.getAttributes();
		// Maps the 0 to 255 brightness scale onto the 0 to 1 range the window attribute uses.
		float f = (float) light / 255;
		layout.screenBrightness = f;
		window.setAttributes(layout);
	}

	/**
	 * 获取系统亮度，范围0~255
	 */
	private int getScreenBrightness(){
		// Falls back to full brightness when the system value cannot be read, so the floor check
		// in initData still gets a value.
		int value = 255;
		try {
			value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {

		}
		return value;
	}

	public String getUUID(){
		return UUID.randomUUID().toString();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching the radio button updates the mode and redraws the code at once with a new UUID
		// and expiry.
		switch (checkedId) {
			case R.id.rb_washCun:
				washFlag = 0;
				rb_washCun.setChecked(true);
				rb_washQu.setChecked(false);
				crateQR("0");
				break;
			case R.id.rb_washQu:
				washFlag = 1;
				rb_washCun.setChecked(false);
				rb_washQu.setChecked(true);
				crateQR("1");
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_wash_ewm;
	}

}
