/*
 * Shows the about screen: the title is set in KsenseApp.katongTypeface, and the installed
 * versionName is filled into the about_us_version string.
 */
package com.obnonia.primeschool.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;

/**
 * 关于我们：应用名称、版本号和简介。
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);

        // Stays empty if the lookup fails, so the version line shows the format text with a blank
        // version instead of crashing.
        String versionName = "";
        try {
            // Reads this app's own package, but the checked NameNotFoundException still has to be
            // caught.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionTv = findViewById(R.id.tv_about_us_version);
        versionTv.setText(getString(R.string.about_us_version, versionName));
    }
}
