/*
 * FragmentActivity base whose back method, usable as a click handler, finishes it.
 */
package com.obnonia.primeschool.view.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    public void back(View view) {
        finish();
    }
}
