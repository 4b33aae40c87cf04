/*
 * Base for screens with the common toolbar. onCreate sets the subclass's layout, which must
 * contain common_toolbar with title, text_left and text_right, and then binds those views. Clicks
 * on the side texts are routed to onLeftTextClicked and onRightTextClicked, and the show and hide
 * helpers fill in and toggle them. Subclasses must call super.onCreate before using any helper,
 * because the views are null until then.
 */
package com.renrirex.sgrydt.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

public abstract class BaseToolbarActivity extends BaseActivity {

    protected TextView title;
    protected TextView leftText;
    protected TextView rightText;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initToolbar because findViewById can find the toolbar
        // only after the layout is inflated.
        setContentView(getLayoutResId());
        initToolbar();
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        // The built-in action bar title is turned off, so only the custom title view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        title = (TextView) toolbar.findViewById(R.id.title);
        leftText = (TextView) toolbar.findViewById(R.id.text_left);
        rightText = (TextView) toolbar.findViewById(R.id.text_right);

        leftText.setOnClickListener(new ToolbarListener());
        rightText.setOnClickListener(new ToolbarListener());
    }

    protected void setTitle(String text) {
        title.setText(text);
    }

    protected void showLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
    }

    protected void showLeftText(int resId, String text) {
        // Passing -1 skips the icon and shows text only. Any other id is drawn to the left of the
        // text at its minimum size.
        if (-1 != resId) {
            Drawable leftDrawable = getResDrawable(resId);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            leftText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
    }


    protected void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    protected void showRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void showRightText(int resId, String text) {
        if (-1 != resId) {
            Drawable leftDrawable = getResDrawable(resId);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            // The icon is placed on the left side of the right text as well.
            rightText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void hideLeftText() {
        leftText.setVisibility(View.GONE);
    }

    protected abstract int getLayoutResId();

    protected abstract void onLeftTextClicked();

    protected abstract void onRightTextClicked();

    class ToolbarListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id, so only text_left and text_right trigger callbacks.
            switch (v.getId()) {
                case R.id.text_left:
                    onLeftTextClicked();
                    break;
                case R.id.text_right:
                    onRightTextClicked();
                    break;
            }
        }
    }
}
