/*
 * Shows a menu of four team-distribution entries for the signed-in user. Three of them open one
 * web page in WebViewActivity, picked by a page number in the query string together with the
 * stored user id, and each gets its own toolbar title. The fourth opens
 * FactoryPersonnelDistributionActivity instead. The toolbar's back text closes the screen.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

public class PersonnelDynamicActivity extends BaseToolbarActivity implements View.OnClickListener {
    private LinearLayout ll_shishifenbu_layout;
    private LinearLayout ll_fenchangrenyuan_yaout;
    private LinearLayout ll_renyuanredian_layout;
    private LinearLayout ll_gerenguiji_layout;

    /**
     * Base address shared by the web entries; onClick appends "?page=N&userid=ID", so with page 3
     * and user id 42 the request becomes this prefix followed by "?page=3&userid=42".
     */
    private String urlPrefix = "http://maps.example:7017/sg_rydw/index.html";


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Looks up the four entry rows from the layout given by getLayoutResId and routes all of their
     * clicks to this activity's onClick.
     */
    private void initView() {
        ll_shishifenbu_layout = (LinearLayout) findViewById(R.id.ll_shishifenbu_layout);
        ll_fenchangrenyuan_yaout = (LinearLayout) findViewById(R.id.ll_fenchangrenyuan_yaout);
        ll_renyuanredian_layout = (LinearLayout) findViewById(R.id.ll_renyuanredian_layout);
        ll_gerenguiji_layout = (LinearLayout) findViewById(R.id.ll_gerenguiji_layout);
        ll_shishifenbu_layout.setOnClickListener(this);
        ll_fenchangrenyuan_yaout.setOnClickListener(this);
        ll_renyuanredian_layout.setOnClickListener(this);
        ll_gerenguiji_layout.setOnClickListener(this);
    }

    private void initData() {
        setTitle("我的团队分布");
        showLeftText(R.mipmap.title_back, "返回");

    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personneldynamic;
    }

    @Override
    public void onClick(View v) {
        // All four rows share one listener and are told apart by view id; a click from any other
        // view falls through and does nothing.
        switch (v.getId()) {
            case R.id.ll_shishifenbu_layout:
                goToWebViewActivity(urlPrefix + "?page=1&userid=" + SharedPrefUtil.getUserId(PersonnelDynamicActivity.this), "人员实时分布图");
                break;
            case R.id.ll_fenchangrenyuan_yaout:
                startActivitys(FactoryPersonnelDistributionActivity.class);
                break;
            case R.id.ll_renyuanredian_layout:
                goToWebViewActivity(urlPrefix + "?page=3&userid=" + SharedPrefUtil.getUserId(PersonnelDynamicActivity.this), "人员热点分布");
                break;
            case R.id.ll_gerenguiji_layout:
                goToWebViewActivity(urlPrefix + "?page=4&userid=" + SharedPrefUtil.getUserId(PersonnelDynamicActivity.this), "个人当班轨迹");
                break;
        }
    }

    /**
     * Hands the page address and the toolbar title to WebViewActivity as the "url" and "title"
     * extras.
     */
    private void goToWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
