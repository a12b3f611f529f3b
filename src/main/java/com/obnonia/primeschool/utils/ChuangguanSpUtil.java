/*
 * Stores the daily progress flags and the current level page in the DAKA preferences file, and the
 * user's agreement choice in a separate USER_AGREE file; login state comes from the Bmob current
 * user. Each daily flag key is a fixed prefix followed by today's yyyyMMdd date, so every new day
 * reads a fresh key that defaults to false. Keys from earlier days are left in place.
 */
package com.obnonia.primeschool.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.BmobUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: SP 工具类
 */
public class ChuangguanSpUtil {

    //判断这个账号是否登录
    public static boolean getHasLogin() {
        return BmobUser.getCurrentUser() != null;
    }

    // 判断今天是否已经匹配过了
    public static boolean getHasMatch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        String key = "MATCH" + getDate(); // key 是日期与"MATCH"拼接起来的字符串，每天一个新的 key
        // Reads false until setHasMatch has run on the same local date, since both build the key
        // with getDate.
        return sp.getBoolean(key, false);
    }

    // 判断今天是否已经闯关过了
    public static boolean getHasChuangguan(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        String key = "CHUANGGUAN" + getDate();
        // Paired with setHasChuangguan through the same CHUANGGUAN prefix; a flag set before
        // midnight no longer counts after it.
        return sp.getBoolean(key, false);
    }

    //把当前的闯关页面存起来
    public static void setPage(Context context, int page) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PAGE", page);
        // commit writes synchronously before returning, unlike apply, so a following getPage sees
        // the new value.
        editor.commit();
    }

    //读取当前要闯关的页面
    public static int getPage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        // Returns 0 when no page has been saved yet.
        return sp.getInt("PAGE", 0);
    }

    // 设置今天已经匹配过了
    public static void setHasMatch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String key = "MATCH" + getDate();
        editor.putBoolean(key, true);
        editor.commit();
    }

    // 设置今天已经闯关过了
    public static void setHasChuangguan(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String key = "CHUANGGUAN" + getDate();
        editor.putBoolean(key, true);
        editor.commit();
    }

    // 获取今日日期
    @SuppressLint("SimpleDateFormat")
    private static String getDate() {
        // Formatted in the device's default time zone, so the daily flags roll over at local
        // midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new Date());
    }

    //是否同意使用
    public static boolean getUserAgree(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USER_AGREE", Activity.MODE_PRIVATE);
        // False until setUserAgree stores a value, so a fresh install counts as not agreed.
        return sp.getBoolean("USER_AGREE", false);
    }

    //设置同意和反对
    public static void setUserAgree(Context context, boolean agree) {
        SharedPreferences sp     = context.getSharedPreferences("USER_AGREE", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USER_AGREE", agree);
        editor.commit();
    }

}
