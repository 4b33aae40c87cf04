package com.renrirex.sgrydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.renrirex.sgrydt.utils.ScreenUtils;

/**
 * 消息列表下拉加载更多消息时的头部
 */
public class MsgLoadHeadView extends LinearLayout implements IHeaderCallBack {

    private ProgressBar progressBar;
    private TextView tv_state;
    private int headerHeight;

    public MsgLoadHeadView(Context context) {
        this(context, null);
    }

    public MsgLoadHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        headerHeight = ScreenUtils.dp2px(context, 50);
        setMinimumHeight(headerHeight);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        tv_state = new TextView(context);
        tv_state.setTextColor(0xff999999);
        tv_state.setTextSize(14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtils.dp2px(context, 8);
        addView(tv_state, lp);
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        progressBar.setVisibility(View.GONE);
        tv_state.setText("下拉加载更多消息");
    }

    @Override
    public void onStateReady() {
        progressBar.setVisibility(View.GONE);
        tv_state.setText("松开加载更多消息");
    }

    @Override
    public void onStateRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        tv_state.setText("正在加载...");
    }

    @Override
    public void onStateFinish(boolean success) {
        progressBar.setVisibility(View.GONE);
        tv_state.setText(success ? "加载完成" : "加载失败");
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }
}
