/*
 * Base activity for screens with a simple title bar. onCreate inflates the subclass layout from
 * getLayoutResId, then looks up the bar's left and right button containers, their text labels,
 * their icons and the centre title, so every subclass layout must contain those ids. The public
 * helpers only change text, images, visibility and click listeners on those cached views, so they
 * can be used only after onCreate has run.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

/**
 * 带简单标题栏（左右按钮、标题）的 Activity 基类
 */
public abstract class IBaseToolbarActivity extends BaseActivity {
    /**
     * Left and right button containers; visibility and click listeners apply to the whole
     * container, not only to its text or icon.
     */
    private RelativeLayout rl_title_left_button;
    private RelativeLayout rl_title_right_button;
    public TextView title_left_text;
    public TextView title_right_text;
    public TextView title_text;
    private ImageView t_right_img;
    private ImageView t_left_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleView, otherwise findViewById finds nothing and
        // every helper below fails on a null field.
        setContentView(getLayoutResId());
        initTitleView();
    }

    private void initTitleView() {
        rl_title_left_button = (RelativeLayout) findViewById(R.id.rl_title_left_button);
        rl_title_right_button = (RelativeLayout) findViewById(R.id.rl_title_right_button);
        title_left_text = (TextView) findViewById(R.id.title_left_text);
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_text = (TextView) findViewById(R.id.title_text);
        t_right_img = (ImageView) findViewById(R.id.t_right_img);
        t_left_img = (ImageView) findViewById(R.id.t_left_img);
    }

    /**
     * Overloads Activity's setTitle for String arguments, writing into the bar's own TextView
     * rather than the window title, and returns that view so callers can style it further.
     */
    public TextView setTitle(String title) {
        title_text.setText(title);
        return title_text;
    }

    /**
     * 显示左边的按钮
     */
    public RelativeLayout showTitleLeftButton() {
        rl_title_left_button.setVisibility(View.VISIBLE);
        return rl_title_left_button;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space reserved in the layout;
     * hideTitleRightButton does the same on the right.
     */
    public void hideTitleLeftButton() {
        rl_title_left_button.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示右边的按钮
     */
    public RelativeLayout showTitleRightButton() {
        rl_title_right_button.setVisibility(View.VISIBLE);
        return rl_title_right_button;
    }

    public void setTitleRightButtonOnClickListener(View.OnClickListener listener) {
        rl_title_right_button.setOnClickListener(listener);
    }

    /**
     * 设置左边按钮的监听事件
     */
    public void setTitleLeftButtonOnClickListener(View.OnClickListener listener) {
        rl_title_left_button.setOnClickListener(listener);
    }

    /**
     * 设置右上角按钮的标题
     */
    public void setTitleRightButtonText(String text) {
        title_right_text.setText(text);
    }

    /**
     * 设置右上角按钮的图片
     *
     * @param resId 用来设置右上角按钮的图片，为0时清除图片
     */
    public void setTitleRightButtonImg(int resId) {
        if (resId != 0) {
            t_right_img.setImageResource(resId);
        } else {
            t_right_img.setImageDrawable(null);
        }
    }

    /**
     * 隐藏右上角按钮的图片
     */
    public void hideTitleRightImg() {
        // GONE removes the icon from layout, unlike the INVISIBLE used for the buttons;
        // showTitleRightImg brings the right icon back, while the left icon has no matching show
        // method.
        t_right_img.setVisibility(View.GONE);
    }

    /**
     * 隐藏左上角按钮的图片
     */
    public void hideTitleLeftImg() {
        t_left_img.setVisibility(View.GONE);
    }

    public void showTitleRightImg() {
        t_right_img.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左上角按钮的标题
     *
     * @param text 标题
     */
    public void setTitleLeftButtonText(String text) {
        title_left_text.setText(text);
    }

    /**
     * 隱藏右按鈕
     */
    public void hideTitleRightButton() {
        rl_title_right_button.setVisibility(View.INVISIBLE);
    }

    /**
     * Layout resource each subclass supplies; it is inflated in onCreate before the title views
     * are looked up.
     */
    protected abstract int getLayoutResId();
}
