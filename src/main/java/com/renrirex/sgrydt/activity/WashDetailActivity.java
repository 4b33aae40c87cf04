/*
 * Shows the tracking history of one laundry order, picked by the "id" extra, as an eight-step
 * progress display. onCreate binds the views, then initData shows a loading dialog and requestData
 * fetches the detail through DataSource with WASHING_ID as its query parameter. The success
 * callback fills each step's time from the TWS_TRACKING entries, appends their texts to one
 * content view and sets the pickup-code line. It then calls setProgressImage, which highlights
 * steps from the overall STATUS_C value and closes the dialog. The success, JSON-error and failure
 * paths each close the dialog, so any new exit path needs its own LoadingDialog.dismiss.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WashDeatailBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WashDetailActivity extends IBaseToolbarActivity{
	/**
	 * Row containers for the progress display; setProgressImage hides the first and shows the
	 * second from status 5 on, shows the third from status 6 and the fourth at status 7.
	 */
	private LinearLayout ll_status1,ll_status2,ll_status3,ll_status4 ;
	private TextView tv_status1_text,tv_status2_text, tv_status3_text,tv_status4_text,tv_status5_text,tv_status6_text,tv_status7_text,tv_status8_text;
    /**
     * Connector lines and step markers are held as plain Views because only their background and
     * visibility are ever changed.
     */
    private View line1,line2,line3,line4,line5,line6,line7,tv_status1,tv_status2,tv_status3,tv_status4,tv_status5,tv_status6,tv_status7,tv_status8;
    private TextView tv_status1_time,tv_status2_time,tv_status3_time,tv_status4_time,tv_status5_time,tv_status6_time,tv_status7_time,tv_status8_time;
    private TextView tv_status_content;
    private TextView tv_obtain_conde; //衣物提取码
	/**
	 * Set by the success callback before setProgressImage parses it as an integer, so
	 * setProgressImage must not run before a response has been read.
	 */
	private  String status_c;  //状态码
	private String WASHING_ID;
	private DataSource dataSource;
	/**
	 * Collects the raw TRACK_TIME strings; requestData clears it first so a repeated request does
	 * not keep entries from an earlier one.
	 */
	private List<String> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initData because requestData reads this field to send the request.
		dataSource = new DataSource();
		// Views must be bound before initData, since the request callback writes straight into
		// them.
		initView();
		initData();
	}

	private void initView() {
		initTitleBar();
		ll_status1 = (LinearLayout)findViewById(R.id.ll_status1);
		ll_status2 = (LinearLayout)findViewById(R.id.ll_status2);
		ll_status3 = (LinearLayout)findViewById(R.id.ll_status3);
		ll_status4 = (LinearLayout)findViewById(R.id.ll_status4);
		
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);
		line7 = findViewById(R.id.line7);
		tv_status1 = findViewById(R.id.tv_status1);
		tv_status2 = findViewById(R.id.tv_status2);
		tv_status3 = findViewById(R.id.tv_status3);
		tv_status4 = findViewById(R.id.tv_status4);
		tv_status5 = findViewById(R.id.tv_status5);
		tv_status6 = findViewById(R.id.tv_status6);
		tv_status7 = findViewById(R.id.tv_status7);
		tv_status8 = findViewById(R.id.tv_status8);
		
		tv_status1_text = (TextView) findViewById(R.id.tv_status1_text);
		tv_status2_text = (TextView) findViewById(R.id.tv_status2_text);
		tv_status3_text = (TextView) findViewById(R.id.tv_status3_text);
		tv_status4_text = (TextView) findViewById(R.id.tv_status4_text);
		tv_status5_text = (TextView) findViewById(R.id.tv_status5_text);
		tv_status6_text = (TextView) findViewById(R.id.tv_status6_text);
		tv_status7_text = (TextView) findViewById(R.id.tv_status7_text);
		tv_status8_text = (TextView) findViewById(R.id.tv_status8_text);

		tv_status_content = (TextView) findViewById(R.id.tv_status_content);
		
		tv_obtain_conde = (TextView) findViewById(R.id.tv_obtain_conde);

		tv_status1_time = (TextView) findViewById(R.id.tv_status1_time);
		tv_status2_time = (TextView) findViewById(R.id.tv_status2_time);
		tv_status3_time = (TextView) findViewById(R.id.tv_status3_time);
		tv_status4_time = (TextView) findViewById(R.id.tv_status4_time);
		tv_status5_time = (TextView) findViewById(R.id.tv_status5_time);
		tv_status6_time = (TextView) findViewById(R.id.tv_status6_time);
		tv_status7_time = (TextView) findViewById(R.id.tv_status7_time);
		tv_status8_time = (TextView) findViewById(R.id.tv_status8_time);
		
		TextView tv_detailCode = (TextView)findViewById(R.id.tv_detailCode);  //查看二维码
		// Starts the QR screen with no extras, so WashEwmActivity falls back to its radio-button
		// default for the mode and to type -1 for the caption.
		tv_detailCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), WashEwmActivity.class));
			}
		});

	}
	
	private void initData(){
		// The order id comes from the launching Intent and is used only to build the request
		// parameter.
		WASHING_ID = getIntent().getStringExtra("id");
		Log.i("详情记录", WASHING_ID);
		// The loading dialog is dismissed at the end of setProgressImage, in the failure
		// callback, or when a JSONException occurs in the success path.
		LoadingDialog.show(this);
		requestData();
	}

	public void initTitleBar() {
		setTitle("洗涤详情");
		showTitleLeftButton();
		setTitleLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	public void requestData(){
		list.clear();
		// Sent as a plain query pair, e.g. an id of A1 gives "WASHING_ID=A1".
		String paramValue = "WASHING_ID=" + WASHING_ID;
		dataSource.getStringDataGet(dataSource.getWashingDetail,paramValue,new DataSource.StringCallBack() {
			@Override
			public void onWbsCallSuccess(JSONObject result) {
				Log.d("洗涤详情 返回数据",result.toString());
				try {
					// A missing TWS_EMP_RFID, STATUS_C, CAPTCHA_CODE or TWS_TRACKING key throws
					// JSONException, which jumps to the catch below and skips everything after it,
					// including setProgressImage.
					String tws_emp_rfid = result.getJSONObject("TWS_EMP_RFID").toString();
					WashDeatailBean washDeatailBean = (WashDeatailBean) JsonUtils.String2Object(tws_emp_rfid, WashDeatailBean.class);
					status_c = result.getString("STATUS_C");
					String captchaCode = result.getString("CAPTCHA_CODE");
					Log.i("status_c", status_c + captchaCode);
					JSONArray TWS_TRACKING = result.getJSONArray("TWS_TRACKING");
					for (int i = 0; i < TWS_TRACKING.length(); i++) {
						JSONObject jsonObject = (JSONObject) TWS_TRACKING.get(i);
						// The entry's status arrives under the key WHSH_STATUS as text and is
						// turned into the step index used by the switch below.
						Integer WASH_STATUS = Integer.valueOf(jsonObject.getString("WHSH_STATUS"));
						String TRACK_TEXT = jsonObject.getString("TRACK_TEXT");
						String TRACK_TIME = jsonObject.getString("TRACK_TIME");
						// Cuts the time two characters past its last colon and swaps the ISO "T"
						// for a space, e.g. "…T08:30:15.123" becomes "… 08:30:15"; the uncut
						// TRACK_TIME is what goes into list.
						String a = TRACK_TIME.substring(0, TRACK_TIME.lastIndexOf(":") + 3);
						a = a.replace("T", " ");
						Log.i("TRACK_TEXT", TRACK_TEXT);
						list.add(TRACK_TIME);
						//添加文字内容
						tv_status_content.append(TRACK_TEXT  + "\n\r\n");
						// Status k from 0 to 7 fills the time view of step k+1; any other value
						// matches no case, so its text is still appended but no time appears. A
						// later entry with the same status overwrites the earlier time.
						switch (WASH_STATUS) {
							case 0:
								tv_status1_time.setText(a);
								break;
							case 1:
								tv_status2_time.setText(a);
								break;
							case 2:
								tv_status3_time.setText(a);
								break;
							case 3:
								tv_status4_time.setText(a);
								break;
							case 4:
								tv_status5_time.setText(a);
								break;
							case 5:
								tv_status6_time.setText(a);
								break;
							case 6:
								tv_status7_time.setText(a);
								break;
							case 7:
								tv_status8_time.setText(a);
								break;
						}
					}
					// org.json returns the text "null" for a JSON null, so that string is treated
					// like an empty code and shows the "none yet" label.
					if (!TextUtils.isEmpty(captchaCode) && !captchaCode.equals("null")) {
						// 设置提取码
						tv_obtain_conde.setText("衣物提取码：" + captchaCode);
					} else {
						tv_obtain_conde.setText("衣物提取码：暂无");
					}
					// Runs only after every tracking entry has been applied; it also dismisses the
					// loading dialog on this path.
					setProgressImage();
				} catch (JSONException e) {
					e.printStackTrace();
					// The dialog is closed here because the exception skipped setProgressImage,
					// which would otherwise close it.
					LoadingDialog.dismiss();
					Toast.makeText(WashDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onWbsCallFailed(String errMsg) {
				// On a request failure no view is filled; the dialog is closed and the error text
				// is shown as a toast.
				LoadingDialog.dismiss();
				Log.d("测试 返回出错",errMsg);
				Toast.makeText(WashDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
			}
		},true);
	}
	/**
	 * 设置状态
	 */
	private void setProgressImage() {
		// Highlighting is cumulative: status n colors the text and marker of steps 1 to n+1 and
		// the lines between them, e.g. status 2 colors steps 1, 2 and 3 plus line1 and line2. A
		// value outside 0 to 7 matches no case, leaving all steps plain, but the dialog is still
		// dismissed.
		switch (Integer.valueOf(status_c)) {
		case 0:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 1:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 2:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 3:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			line3.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status4_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status4.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 4:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			line3.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status4_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status4.setBackground(getResDrawable(R.drawable.wash_item));
			line4.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status5_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status5.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 5:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			line3.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status4_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status4.setBackground(getResDrawable(R.drawable.wash_item));
			line4.setBackground(getResDrawable(R.drawable.wash_item));
			// Cases 5 to 7 hide ll_status1 and show ll_status2, then highlight step 6 there; step
			// 5's marker and line5 are not touched in these cases.
			ll_status1.setVisibility(View.GONE);
			ll_status2.setVisibility(View.VISIBLE);
			tv_status6_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status6.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 6:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			line3.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status4_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status4.setBackground(getResDrawable(R.drawable.wash_item));
			line4.setBackground(getResDrawable(R.drawable.wash_item));
			ll_status1.setVisibility(View.GONE);
			ll_status2.setVisibility(View.VISIBLE);
			tv_status6_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status6.setBackground(getResDrawable(R.drawable.wash_item));
			// Status 6 and 7 also reveal line6 and the third row before highlighting step 7.
			line6.setVisibility(View.VISIBLE);
			ll_status3.setVisibility(View.VISIBLE);
			tv_status7_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status7.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		case 7:
			tv_status1_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status1.setBackground(getResDrawable(R.drawable.wash_item));
			line1.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status2_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status2.setBackground(getResDrawable(R.drawable.wash_item));
			line2.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status3_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status3.setBackground(getResDrawable(R.drawable.wash_item));
			line3.setBackground(getResDrawable(R.drawable.wash_item));
			tv_status4_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status4.setBackground(getResDrawable(R.drawable.wash_item));
			line4.setBackground(getResDrawable(R.drawable.wash_item));
			ll_status1.setVisibility(View.GONE);
			ll_status2.setVisibility(View.VISIBLE);
			tv_status6_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status6.setBackground(getResDrawable(R.drawable.wash_item));
			line6.setVisibility(View.VISIBLE);
			ll_status3.setVisibility(View.VISIBLE);
			tv_status7_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status7.setBackground(getResDrawable(R.drawable.wash_item));
			// Only status 7 reveals line7 and the fourth row and highlights step 8.
			line7.setVisibility(View.VISIBLE);
			ll_status4.setVisibility(View.VISIBLE);
			tv_status8_text.setTextColor(getResColor(R.color.text_color_008));
			tv_status8.setBackground(getResDrawable(R.drawable.wash_item));
			break;
		}
		// Closes the dialog opened in initData once the status drawing is done, whichever case
		// ran.
		LoadingDialog.dismiss();
	}

	@Override
	protected int getLayoutResId() {
		// Supplies the layout the base toolbar activity inflates, which must contain every id
		// looked up in initView.
		return R.layout.activity_wash_detail1;
	}

}
