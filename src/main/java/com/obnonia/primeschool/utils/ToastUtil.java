/*
 * Thin wrappers that show a short-duration Toast. One overload takes literal text and the other
 * takes a string resource id.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示。
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
