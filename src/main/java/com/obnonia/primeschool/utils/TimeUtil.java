/*
 * Time helpers: getBjTime returns a fresh Date and also stores it in the shared nowTime, and
 * getTime renders any Date as a Beijing-time string.
 */
package com.obnonia.primeschool.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具。nowTime 在类加载时取当前时间，每次调用 getBjTime 时刷新。
 */
public class TimeUtil {
    public static Date nowTime = new Date();

    /** 当前时间，同时刷新 nowTime */
    public static Date getBjTime() {
        nowTime = new Date();
        return nowTime;
    }

    /** 按北京时间格式化为 "yyyy-MM-dd HH:mm:ss" */
    public static String getTime(Date date) {
        // A new formatter is made per call because SimpleDateFormat holds mutable state. The zone
        // is set explicitly so the device zone does not matter; for example, 00:30 UTC prints as
        // 08:30.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(date);
    }
}
