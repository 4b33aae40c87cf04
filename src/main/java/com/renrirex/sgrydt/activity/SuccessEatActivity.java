/*
 * Shows the order payment success screen by inflating activity_success_eat, with no other logic.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrirex.sgrydt.R;

/**
 * 订单交费成功的页面
 */
public class SuccessEatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_eat);
    }
}
