/*
 * Shows a door-access QR code for the signed-in user and refreshes it on request. onCreateView
 * binds the views, then onActivityCreated runs initData, which sizes the code's frame, creates the
 * MineDataSource and makes the first request. The refresh text repeats that request on each tap.
 * Each request shows a loading dialog that both callbacks dismiss. A reply builds the code bitmap
 * with a logo through BitmapUtil, and showViews then draws it and the expiry label on the UI
 * thread.
 */
package com.renrirex.sgrydt.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.BaseActivity;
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

/**
 * 休息室门禁页面
 */

public class DoorControlFragment extends Fragment{

    private TextView titleTv;
    private FrameLayout frameLayout;
    private ImageView qrImageView;
    private ImageView ltImageView;
    private ImageView lbImageView;
    private ImageView rtImageView;
    private ImageView rbImageView;
    private TextView validityPeriodTv;
    private TextView refreshTv;

    /**
     * Created in initData, so requestQRCode depends on onActivityCreated having run before it is
     * first called.
     */
    private MineDataSource dataSource;

    public static DoorControlFragment newInstance() {
        DoorControlFragment fragmentCommon = new DoorControlFragment();

        return fragmentCommon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doorcontrol, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        titleTv = (TextView) view.findViewById(R.id.tv_title);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        qrImageView = (ImageView) view.findViewById(R.id.image_qrcode);
        ltImageView = (ImageView) view.findViewById(R.id.image_lt);
        lbImageView = (ImageView) view.findViewById(R.id.image_lb);
        rtImageView = (ImageView) view.findViewById(R.id.image_rt);
        rbImageView = (ImageView) view.findViewById(R.id.image_rb);
        validityPeriodTv = (TextView) view.findViewById(R.id.tv_validity_period);
        refreshTv = (TextView) view.findViewById(R.id.refresh);
        // Each tap sends a new request and shows the loading dialog again, whether or not a code
        // is already on screen.
        refreshTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestQRCode();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        titleTv.setText("休息室门禁");
        // The cast needs the frame's parent to be a RelativeLayout; any other parent makes this
        // line throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        // The frame is a square 68% of the screen width; on a 1080 px wide screen the product is
        // 734.4, truncated to 734 px for both sides.
        layoutParams.width = (int) (DisplayUtil.getScreenWidth(getActivity()) * 0.68f);
        layoutParams.height = layoutParams.width;
        frameLayout.setLayoutParams(layoutParams);
        dataSource = new MineDataSource();
        requestQRCode();
    }

    /**
     * The body carries the key "isVaild" with the value "1" plus the stored user id. If a JSON put
     * throws, the method ends before the dialog is shown and no request is sent.
     */
    private void requestQRCode() {
        try {
            JSONObject userObject = new JSONObject();
            userObject.put("isVaild", "1");
            userObject.put("userId", SharedPrefUtil.getUserId(getActivity()));
            LoadingDialog.show(getActivity());
            dataSource.getDoorQRCode(userObject, new MineDataSource.DoorQRCodeCallback() {

                @Override
                public void onSuccess(String qrCode, final String validTime) {
                    if (!TextUtils.isEmpty(qrCode) && getActivity() != null) {
                        try {
                            // The bitmap is built on the callback's thread, and only the view
                            // updates are posted to the UI thread; if the QR code is empty, the
                            // fragment has left or encoding fails, nothing is shown but the
                            // loading dialog is still dismissed.
                            final Bitmap qrBitmap = BitmapUtil.createQRCodeWithLogo(qrCode, BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao));
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showViews(qrBitmap, validTime);
                                }
                            });
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    LoadingDialog.dismiss();
                }

                @Override
                public void onWbsCallFailed(final String msg) {
                    // A reply that comes after the fragment has left only closes the loading
                    // dialog.
                    if (getActivity() == null) {
                        LoadingDialog.dismiss();
                        return;
                    }
                    // The toast and the dialog touch views, so they are posted to the UI thread;
                    // the cast requires the host activity to be a BaseActivity.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ((BaseActivity)getActivity()).showShortToast(msg);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The corner images are set only together with a non-null code bitmap. The validity label
     * keeps its old text when validTime is empty or does not match the parse pattern.
     */
    private void showViews(Bitmap qrBitmap, String validTime) {
        if (qrBitmap != null) {
            qrImageView.setImageBitmap(qrBitmap);
            ltImageView.setImageResource(R.mipmap.yunajiao_zuoshang);
            lbImageView.setImageResource(R.mipmap.yunajiao_zuoxia);
            rtImageView.setImageResource(R.mipmap.yunajiao_youshang);
            rbImageView.setImageResource(R.mipmap.yunajiao_youxia);
        }
        if (!TextUtils.isEmpty(validTime)) {
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateFormat.parse(validTime));
                // The code is shown as valid until five minutes after the server time, so a
                // validTime whose clock part is 10:58:30 is displayed as 11:03.
                calendar.add(Calendar.MINUTE, 5);
                String current = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                SpannableString spannableString = new SpannableString("二维码将在" + current + "后失效");
                // The prefix before the time is five characters, so the colour span covers indexes
                // 5 up to 5 plus the time's length, which is 5 to 10 for "11:03"; only the time is
                // coloured.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E85647")), 5, 5 + current.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                validityPeriodTv.setText(spannableString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
