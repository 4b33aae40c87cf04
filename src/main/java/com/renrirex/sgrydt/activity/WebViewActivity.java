package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renrirex.iplat4mlibrary.core.webview.InterceptingWebViewClient;
import com.renrirex.sgrydt.R;

import java.util.HashMap;

/**
 * 网页页面（人员分布图等）：标题取extra "title"，WebView（开启JavaScript）打开extra "url"
 */
public class WebViewActivity extends IBaseToolbarActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 这些页面不走iPlat4M的AgentService，不需要请求头
        webView.setWebViewClient(new InterceptingWebViewClient(this, webView, new HashMap<String, String>()));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void initTitleBar() {
        setTitle(getIntent().getStringExtra("title"));
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }
}
