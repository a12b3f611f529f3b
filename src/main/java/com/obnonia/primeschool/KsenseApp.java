/*
 * Sets up process-wide state when the app starts: the content database path, DataHandle, the Bmob
 * SDK keyed by the package name, DrawUtil's screen density and the three shared typefaces. The
 * font copy runs before the file check below, and that check alone decides which typeface is used.
 */
package com.obnonia.primeschool;

import android.app.Application;
import android.graphics.Typeface;

import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.DrawUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import cn.bmob.v3.Bmob;

public class KsenseApp extends Application {

    public static Typeface katongTypeface;
    public static Typeface mKaiTiTypeface;
    public static Typeface mPinyinTypeface;
    public static IWXAPI iwxapi;
    /** 内容数据库的路径，DeviceUtil.copyDataBase 复制到这里 */
    public static String DatabasePath;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabasePath = getFilesDir().getAbsolutePath() + "/database/v2characters_v104.db";
        DataHandle.init(this);
        Bmob.initialize(this, getPackageName());
        DrawUtil.setDensity(getResources().getDisplayMetrics().density);

        // 字体从 assets 的 myziti.zip 解压
        DeviceUtil.copyAssetFile(this);
        File font = new File(getFilesDir(), "myziti.ttf");
        // If the font file is missing, the system default is used instead, so the static typefaces
        // are never null after onCreate. All three fields point to one Typeface object.
        Typeface typeface = font.exists() ? Typeface.createFromFile(font) : Typeface.DEFAULT;
        katongTypeface = typeface;
        mKaiTiTypeface = typeface;
        mPinyinTypeface = typeface;
    }
}
