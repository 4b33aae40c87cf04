/*
 * Form screen for registering an attendance point with its number, a beacon uuid chosen from a
 * wheel picker, and a major value. The title bar's right text triggers addSignPoint, which
 * validates the three inputs and sends them through SignDataSource. Success closes the screen, and
 * failure shows the returned message. The uuid picker dialog is built on first use and then
 * reshown from the stored dialog reference.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.datasource.SignDataSource;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSignPointActivity extends BaseToolbarActivity {

    private EditText pointEt;
    /**
     * This is a TextView rather than an input, because its text is set only by the uuid picker.
     */
    private TextView uuidTv;
    private EditText majorEt;
    private SignDataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener, which attaches a listener to uuidTv.
        initView();
        initListener();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_sign_point;
    }

    private void initView() {
        pointEt = (EditText) findViewById(R.id.et_point);
        uuidTv = (TextView) findViewById(R.id.tv_uuid);
        majorEt = (EditText) findViewById(R.id.et_major);
    }

    private void initListener() {
        uuidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUUIDDialog();
            }
        });
    }

    private void initData() {
        setTitle("新增考勤点");
        showLeftText(R.mipmap.title_back, "返回");
        showRightText("保存");

        dataSource = new SignDataSource();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
        addSignPoint();
    }

    private void addSignPoint() {
        String point = pointEt.getText().toString();
        String uuid = uuidTv.getText().toString();
        String major = majorEt.getText().toString();

        // Checks run in field order and stop at the first empty one, so with point and major both
        // empty only the point prompt shows.
        if (TextUtils.isEmpty(point)) {
            showShortToast("请输入考勤点编号");
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            showShortToast("请选择uuid");
            return;
        }
        if (TextUtils.isEmpty(major)) {
            showShortToast("请输入Major");
            return;
        }

        try {
            // The loading dialog is shown before the JSON is built and is dismissed in each of the
            // two callbacks.
            LoadingDialog.show(this);
            JSONObject object = new JSONObject();
            object.put("pointid", point);
            // The uuid is upper-cased before sending, so a lower-case picker entry reaches the
            // server in upper case.
            object.put("uuid", uuid.toUpperCase());
            object.put("majorQuota", major);
            dataSource.addSignPoint(object, new SignDataSource.AddPointCallback() {
                @Override
                public void onAddPointSuccess() {
                    // The success callback hands its dialog dismissal, toast and finish to the UI
                    // thread via runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            showShortToast("考勤点新增成功");
                            finish();
                        }
                    });
                }

                @Override
                public void onWbsCallFailed(String failMsg) {
                    LoadingDialog.dismiss();
                    showShortToast(failMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the first picker's convertView runs and stores the built dialog here.
     */
    private Dialog uuidSelectDialog;

    /**
     * 展示UUid选择器
     */
    public void showUUIDDialog() {

        // The first call builds the dialog from the beacon_uuid string array. Later calls only
        // show the dialog that convertView captured.
        if (uuidSelectDialog == null) {
            final List<String> datas = Arrays.asList(getResources().getStringArray(R.array.beacon_uuid));
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                            uuidSelectDialog = baseNiceDialog.getDialog();
                            TextView textView = holder.getView(R.id.tv_color_confirm);
                            final WheelView wheelView = holder.getView(R.id.options);
                            wheelView.setGravity(Gravity.CENTER);
                            wheelView.setDividerColor(getResColor(R.color.timepicker_bgl));
                            wheelView.setTextColorCenter(Color.WHITE);
                            // The wheel is non-cyclic and starts at index 0, so the first array
                            // entry stays selected until the wheel is moved.
                            wheelView.setCyclic(false);
                            wheelView.setAdapter(new ArrayWheelAdapter<>(datas, 8));
                            wheelView.setCurrentItem(0);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Copies the string at the wheel's current index into uuidTv,
                                    // which addSignPoint later reads and upper-cases.
                                    uuidTv.setText(datas.get(wheelView.getCurrentItem()));
                                    uuidSelectDialog.dismiss();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            uuidSelectDialog.show();
        }
    }


}
