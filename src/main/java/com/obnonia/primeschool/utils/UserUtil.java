/*
 * Reads the Bmob session's current user in several forms: an id that is never null, a login flag,
 * the typed KaixinUser, and a guard that opens LoginActivity only when nobody is logged in.
 */
package com.obnonia.primeschool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.bmob.v3.BmobUser;

import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.view.activity.LoginActivity;

/**
 * 当前登录用户的便捷方法。
 */
public class UserUtil {
    /** 未登录时 getUserId 返回的占位 id，本地学习记录以它区分未同步的数据 */
    private static final String UN_LOGIN = "unLogin";

    /** 当前用户的 objectId，未登录时为 "unLogin"，不会为 null */
    public static String getUserId() {
        BmobUser user = BmobUser.getCurrentUser();
        // A cached user that has no objectId is treated the same as no user.
        if (user == null || user.getObjectId() == null) {
            return UN_LOGIN;
        }
        return user.getObjectId();
    }

    public static boolean isLogin() {
        return BmobUser.getCurrentUser() != null;
    }

    /** 当前用户，未登录时为 null */
    public static KaixinUser getKUser() {
        return BmobUser.getCurrentUser(KaixinUser.class);
    }

    /** 未登录时打开登录页（ScoreActivity 每次打开都调用它）；非 Activity 的 context 需要 NEW_TASK */
    public static void login(Context context) {
        // While a session exists this returns without opening anything, so repeated calls are
        // no-ops.
        if (isLogin()) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
