/*
 * Each call writes one error-level log line whose text is the fixed prefix "ExcCollect: " followed
 * by the message.
 */
package com.obnonia.primeschool.exceptioncollect;

import android.content.Context;
import android.util.Log;

/**
 * 收集运行中发现的数据或识别异常，目前写入日志（tag 为出错的类名）。
 */
public class ExcCollectUtil {

    public static void collect(Context context, Class<?> cls, String message) {
        Log.e(cls.getSimpleName(), "ExcCollect: " + message);
    }
}
