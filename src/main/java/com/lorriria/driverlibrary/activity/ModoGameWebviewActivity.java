/*
 * Shows one URL in its own screen: open passes the URL as the "url" extra, and onCreate loads it
 * in a JavaScript-enabled WebView.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevik.pyy.mododriverlibrary.R;

/**
 * 页面 openUrl 打开的网页
 */
public class ModoGameWebviewActivity extends Activity {
    /**
     * Extra key shared by open and onCreate; both must use the same key.
     */
    public static final String URL = "url";

    private WebView mWebview;

    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, ModoGameWebviewActivity.class);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modogame_webview);
        mWebview = findViewById(R.id.my_webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // 设置了 WebViewClient，页面内的跳转就留在本页，不交给浏览器
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.loadUrl(getIntent().getStringExtra(URL));
    }
}
