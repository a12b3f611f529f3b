/*
 * Web page screen that reads EXTRA_TITLE and EXTRA_URL. showPage holds all the logic and is
 * package-visible, so WebActivity, which uses different extra keys, can run it on itself.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnonia.primeschool.R;

/**
 * 网页：标题加一个打开 EXTRA_URL 的 WebView
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * 装上网页布局，显示标题并打开网址；没有网址时关闭页面
     */
    static void showPage(Activity activity, String title, String url) {
        // The layout is set before the URL check, so it is inflated even when the activity is
        // about to finish.
        activity.setContentView(R.layout.activity_web);
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        ((TextView) activity.findViewById(R.id.tv_title)).setText(title);
        WebView webView = activity.findViewById(R.id.wv_web);
        // JavaScript is on for every page the WebView loads, including pages reached through links
        // inside it.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页里打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
