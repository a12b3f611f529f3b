/*
 * Activity base whose back method, usable as a click handler, finishes it.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {
    public void back(View view) {
        finish();
    }
}
