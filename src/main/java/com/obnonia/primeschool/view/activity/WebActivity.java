/*
 * A second entry point with its own extra keys, extraWebUrl and extraTitle. It reads them and
 * hands off to WebViewActivity.showPage, so both screens share one layout and one loading path.
 */
package com.obnonia.primeschool.view.activity;

import android.os.Bundle;

/**
 * 网页：标题加一个打开 extraWebUrl 的 WebView
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_WEB_URL = "extraWebUrl";
    public static final String EXTRA_TITLE = "extraTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing URL makes showPage finish this activity.
        WebViewActivity.showPage(this, getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_WEB_URL));
    }
}
