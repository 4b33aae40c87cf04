/*
 * Shows the work-over-time page. getLayoutResId returns its layout, and onCreate, after calling
 * super, sets the title "加班" and a left title button that finishes the activity.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.view.View;

import com.renrirex.sgrydt.R;

public class MyApplyWorkOverTimeActivity extends IBaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        initTitleBar();
    }

    private void initTitleBar() {
        setTitle("加班");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_apply_work_over_time;
    }
}
