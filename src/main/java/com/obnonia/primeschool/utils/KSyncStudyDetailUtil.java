/*
 * Stores small values in SharedPreferences: an id card per grade index, a last sync time per id
 * card, a paid flag per device and grade, and a nickname. Each getter returns a fixed default when
 * nothing is stored. Each setter writes with commit, which blocks until the write finishes and
 * returns whether it succeeded.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KSyncStudyDetailUtil {

    private static final String RECORD_URL_HEAD="http://school.example:80/api/student_studyrecord_sync";
    private static final String CHECK_PAYED_URL_HEAD="http://school.example/student_trade/is_pay_v3?";
    public static final String BUY_URL="http://shop.example/buy.html";

    /**
     * Returned by getSyncTime when no time has been saved for that id card.
     */
    public static final long EMPTY_TIME=0;
    //存储空字符串
    public static final String EMPTY_IDCARD="EMPTY_IDCARD";

    /**
     * One preferences file holds id cards, sync times and pay flags, which are told apart by key
     * prefix plus suffix.
     */
    private static final String PREFERENCE_IDCARD="PREFERENCE_IDCARD";
    private static final String KEY_IDCARD ="KEY_IDCARD";
    private static final String KEY_NICKNAME="KEY_NICKNAME";

    private static final String PREFERENCE_NICKNAME="PREFERENCE_NICKNAME";

    private static final String KEY_SYNC_TIME="KEY_SYNC_TIME";

    private static final String KEY_PAY_CHECK="KEY_PAY_CHECK";

    /**
     * The key is KEY_IDCARD followed by the grade index, so grade 2 reads KEY_IDCARD2. It returns
     * EMPTY_IDCARD rather than null when unset, so callers compare against that constant.
     */
    public static String getIdCard(Context context, int gradeIndex){
        SharedPreferences preferences=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE);
        return preferences.getString(KEY_IDCARD+gradeIndex,EMPTY_IDCARD);
    }

    public static boolean saveIdCard(Context context, int gradeIndex, String idCard){
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE).edit();
        editor.putString(KEY_IDCARD+gradeIndex,idCard);
        return editor.commit();
    }

    /**
     * Keyed by the id card text, so each card keeps its own last sync time.
     */
    public static boolean saveSyncTime(Context context, long time, String idCard){
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_SYNC_TIME+idCard,time);
        return editor.commit();
    }

    public static long getSyncTime(Context context, String idCard){
        SharedPreferences preferences=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE);
        return preferences.getLong(KEY_SYNC_TIME+idCard,EMPTY_TIME);
    }

    public static boolean savePayCheck(Context context, int gradeIndex){
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE).edit();
        // The key joins the prefix, the device id and the grade with "|", so the flag applies only
        // to the device id that stored it.
        editor.putBoolean(KEY_PAY_CHECK+"|"+DeviceUtil.getDeviceId(context)+"|"+gradeIndex,true);
        return editor.commit();
    }
    /**
     * Returns false when this device and grade have no stored flag.
     */
    public static boolean getPayCheck(Context context, int gradeIndex){
        SharedPreferences preferences=context.getApplicationContext().getSharedPreferences(PREFERENCE_IDCARD,Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_PAY_CHECK+"|"+DeviceUtil.getDeviceId(context)+"|"+gradeIndex,false);
    }

    /**
     * The nickname lives in its own preferences file under a single key, so saving replaces the
     * previous name.
     */
    public static boolean saveNickName(Context context, String nickName){
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences(PREFERENCE_NICKNAME,Context.MODE_PRIVATE).edit();
        editor.putString(KEY_NICKNAME,nickName);
        return editor.commit();
    }
    /**
     * Falls back to the marker NO_NAME_SETED when no nickname has been saved.
     */
    public static String getNickName(Context context){
        SharedPreferences preferences=context.getApplicationContext().getSharedPreferences(PREFERENCE_NICKNAME,Context.MODE_PRIVATE);
        return preferences.getString(KEY_NICKNAME,"NO_NAME_SETED");
    }

}
