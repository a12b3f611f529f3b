/*
 * Wraps one SharedPreferences file in typed getters and setters. Every write uses apply, so it is
 * queued asynchronously and a failure is not reported to the caller. Keys are built by string
 * concatenation: plain settings use a constant key, while game, function and match values append a
 * name, id and day. Daily records go through getDaily and setDaily, which append the current user
 * id and store a day stamp next to each value.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用设置与每日计数，统一存放在 SharedPreferences "SP_UTIL" 中。
 * 每日积分字符串、登录积分与分享次数按当前用户和本地日期保存，换一天或换一个用户即重新开始。
 */
public class SPUtil {
    private static final String SP_NAME = "SP_UTIL";

    private static final String KEY_EDITION = "EDITION";
    private static final String KEY_AGREE = "HAS_AGREE";
    private static final String KEY_IS_TEACHER = "IS_TEACHER";
    private static final String KEY_GAME_MAX_SCORE = "GAME_MAX_SCORE_";
    private static final String KEY_TX_STEP = "TX_STEP";
    private static final String KEY_MAIN_REC_TYPE = "MAIN_REC_TYPE";
    private static final String KEY_PAYED_FOR_CLASS = "HAS_PAYED_FOR_CLASS";
    private static final String KEY_FUNCTION_LOCK = "FUNCTION_LOCK_";
    private static final String KEY_MATCH_COUNT = "MATCH_COUNT_";
    private static final String KEY_SHARED_OR_PAYED_LESSON = "SHARED_OR_PAYED_LESSON";
    private static final String KEY_VIP_END_DATE = "VIP_END_DATE";
    private static final String KEY_IS_VIP = "IS_VIP";

    // 每日记录（按用户）
    private static final String DAILY_LOGIN_JIFEN = "JIFEN_LOGIN";
    private static final String DAILY_SHENG_ZI_XUE_XI = "JIFEN_SHENG_ZI_XUE_XI";
    private static final String DAILY_SHU_XIE_PING_PAN = "JIFEN_SHU_XIE_PING_PAN";
    private static final String DAILY_KAN_ZI_REN_YIN = "JIFEN_KAN_ZI_REN_YIN";
    private static final String DAILY_TING_YIN_REN_ZI = "JIFEN_TING_YIN_REN_ZI";
    private static final String DAILY_TING_XIE_HAN_ZI = "JIFEN_TING_XIE_HAN_ZI";
    private static final String DAILY_FEN_XIANG = "JIFEN_FEN_XIANG";

    /** 教材版本共 3 种（1 人教版、2 语文S版、3 长春版） */
    private static final int EDITION_DEFAULT = 1;
    private static final int EDITION_MAX = 3;

    /**
     * Going through getApplicationContext means any Context passed in, including an Activity,
     * opens the same file. A null context throws here; only getEdition guards against null.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前教材版本，1 到 3；未设置或超出范围时为 1。context 为空时也返回 1。
     */
    public static int getEdition(Context context) {
        if (context == null) {
            return EDITION_DEFAULT;
        }
        int edition = getSP(context).getInt(KEY_EDITION, EDITION_DEFAULT);
        // Example: a stored 5 or 0 lies outside 1 to 3 and is returned as 1. The stored value
        // itself is not rewritten.
        return edition >= 1 && edition <= EDITION_MAX ? edition : EDITION_DEFAULT;
    }

    public static void setEdition(Context context, int edition) {
        // No range check on write: an out-of-range value is stored as given, and getEdition maps
        // it to 1 when read.
        getSP(context).edit().putInt(KEY_EDITION, edition).apply();
    }

    // 用户协议
    public static boolean getHasAgree(Context context) {
        return getSP(context).getBoolean(KEY_AGREE, false);
    }

    public static void saveAgree(Context context) {
        getSP(context).edit().putBoolean(KEY_AGREE, true).apply();
    }

    // 是否以教师身份登录
    public static boolean getIsTeacher(Context context) {
        return getSP(context).getBoolean(KEY_IS_TEACHER, false);
    }

    public static void setIsTeacher(Context context, boolean isTeacher) {
        getSP(context).edit().putBoolean(KEY_IS_TEACHER, isTeacher).apply();
    }

    // 游戏最高分，按游戏名保存
    public static int getGameMaxScore(Context context, String gameName, int defValue) {
        // The key is "GAME_MAX_SCORE_" plus gameName, so each game has its own record. The caller
        // supplies the default returned when there is no record yet.
        return getSP(context).getInt(KEY_GAME_MAX_SCORE + gameName, defValue);
    }

    public static void setGameMaxScore(Context context, String gameName, int score) {
        // Overwrites without comparing, so keeping only a higher score is up to the caller.
        getSP(context).edit().putInt(KEY_GAME_MAX_SCORE + gameName, score).apply();
    }

    // 听写比赛关卡，从第 1 关开始
    public static int getTxStep(Context context) {
        return getSP(context).getInt(KEY_TX_STEP, 1);
    }

    public static void saveTxStep(Context context, int step) {
        getSP(context).edit().putInt(KEY_TX_STEP, step).apply();
    }

    // 首页推荐类型，四种推荐轮流：保存的计数除以 4 取余
    public static int getMainRecType(Context context) {
        // Example: a saved counter of 6 reads as 6 % 4 = 2. A negative saved value gives a
        // negative remainder in Java, for example -1 % 4 = -1.
        return getSP(context).getInt(KEY_MAIN_REC_TYPE, 0) % 4;
    }

    public static void saveMainRecType(Context context, int recType) {
        // Stores the value as given; the modulo is applied only when it is read.
        getSP(context).edit().putInt(KEY_MAIN_REC_TYPE, recType).apply();
    }

    // 教师是否已开通班级管理
    public static boolean getHasPayedForClass(Context context) {
        return getSP(context).getBoolean(KEY_PAYED_FOR_CLASS, false);
    }

    public static void setHasPayedForClass(Context context, boolean hasPayed) {
        getSP(context).edit().putBoolean(KEY_PAYED_FOR_CLASS, hasPayed).apply();
    }

    /** 某功能某天的剩余次数，没有记录时为 -1 */
    public static int getFunctionLockCount(Context context, FunctionLockUtil.FunctionType type, String day) {
        // The key is FUNCTION_LOCK_ plus the type name, "_" and the day string the caller passes.
        // Each new day creates a new key, and this class never removes old ones.
        return getSP(context).getInt(KEY_FUNCTION_LOCK + type.name() + "_" + day, -1);
    }

    public static void setFunctionLockCount(Context context, FunctionLockUtil.FunctionType type, String day, int count) {
        getSP(context).edit().putInt(KEY_FUNCTION_LOCK + type.name() + "_" + day, count).apply();
    }

    /** 某用户某类比赛某天的次数，没有记录时为 -1 */
    public static int getToDayMatchCount(Context context, String userId, MatchUtil.MatchType type, String day) {
        // userId comes first in the key, so counts are kept apart per user as well as per type and
        // day. The -1 default lets callers tell "no record yet" from a real count of 0.
        return getSP(context).getInt(KEY_MATCH_COUNT + userId + "_" + type.name() + "_" + day, -1);
    }

    public static void setToDayMatchCount(Context context, String userId, MatchUtil.MatchType type, String day, int count) {
        getSP(context).edit().putInt(KEY_MATCH_COUNT + userId + "_" + type.name() + "_" + day, count).apply();
    }

    /** 记下一节已分享或已购买的课程 id */
    public static void saveSharedOrPayedLesson(Context context, String lessonID) {
        // Copies the returned set before adding, because the set from getStringSet must not be
        // changed in place and putStringSet needs a new instance for the change to be saved. A
        // repeated id is absorbed by the HashSet.
        Set<String> lessons = new HashSet<>(getSP(context).getStringSet(KEY_SHARED_OR_PAYED_LESSON, new HashSet<String>()));
        lessons.add(lessonID);
        getSP(context).edit().putStringSet(KEY_SHARED_OR_PAYED_LESSON, lessons).apply();
    }

    // 会员到期日（"yyyy-MM-dd "，空串表示不是会员）与会员标记
    public static void saveVipEndDate(Context context, String endDate) {
        getSP(context).edit().putString(KEY_VIP_END_DATE, endDate).apply();
    }

    public static void saveVipToSP(Context context, boolean isVip) {
        getSP(context).edit().putBoolean(KEY_IS_VIP, isVip).apply();
    }

    // 今天是否已加过登录积分
    public static boolean getHasAddLogInJifen(Context context) {
        // Any stored value counts here; only whether a record exists for today and the current
        // user matters.
        return getDaily(context, DAILY_LOGIN_JIFEN) != null;
    }

    public static void setHasAddLogInJifen(Context context) {
        // The "1" is just a marker; getHasAddLogInJifen checks only that some value is present.
        setDaily(context, DAILY_LOGIN_JIFEN, "1");
    }

    // 今天已得积分的汉字，连成一个字符串；今天还没有时为 null
    public static String getShengZiXuexiStr(Context context) {
        return getDaily(context, DAILY_SHENG_ZI_XUE_XI);
    }

    /**
     * Replaces the whole stored string, so a caller adding a character must pass the old string
     * plus the new one.
     */
    public static void setShengZiXuexiStr(Context context, String str) {
        setDaily(context, DAILY_SHENG_ZI_XUE_XI, str);
    }

    public static String getShuXiePingPanStr(Context context) {
        return getDaily(context, DAILY_SHU_XIE_PING_PAN);
    }

    public static void setShuXiePingPanStr(Context context, String str) {
        setDaily(context, DAILY_SHU_XIE_PING_PAN, str);
    }

    public static String getKanZiRenYinStr(Context context) {
        return getDaily(context, DAILY_KAN_ZI_REN_YIN);
    }

    public static void setKanZiRenYinStr(Context context, String str) {
        setDaily(context, DAILY_KAN_ZI_REN_YIN, str);
    }

    // 调用方写法不同（Renzi / RenZi），两者读写同一个键
    public static String getTingYinRenziStr(Context context) {
        return getDaily(context, DAILY_TING_YIN_REN_ZI);
    }

    public static void setTingYinRenZiStr(Context context, String str) {
        setDaily(context, DAILY_TING_YIN_REN_ZI, str);
    }

    public static String getTingXieHanziStr(Context context) {
        return getDaily(context, DAILY_TING_XIE_HAN_ZI);
    }

    public static void setTingXieHanziStr(Context context, String str) {
        setDaily(context, DAILY_TING_XIE_HAN_ZI, str);
    }

    /** 今天的分享次数，今天还没有分享时为 -1 */
    public static int getFenXiangCount(Context context) {
        String count = getDaily(context, DAILY_FEN_XIANG);
        // parseInt throws NumberFormatException on non-numeric text. setFenXiangCount always
        // writes String.valueOf of an int, so values written here parse back.
        return count == null ? -1 : Integer.parseInt(count);
    }

    public static void setFenXiangCount(Context context, int count) {
        setDaily(context, DAILY_FEN_XIANG, String.valueOf(count));
    }

    /**
     * 每日记录按用户存一个值，并在 key + "_DAY" 中记下写入的日期；日期不是今天时视为没有记录。
     */
    private static String getDaily(Context context, String name) {
        SharedPreferences sp = getSP(context);
        // The user id is concatenated as is; if getUserId returns null the key ends in "null", and
        // every signed-out session shares that one record.
        String key = name + "_" + UserUtil.getUserId();
        // A stamp from an earlier day, or no stamp at all, makes the record read as missing
        // without deleting it. Example: a value written just before midnight reads as null just
        // after, although it is still stored.
        if (!today().equals(sp.getString(key + "_DAY", null))) {
            return null;
        }
        return sp.getString(key, null);
    }

    private static void setDaily(Context context, String name, String value) {
        String key = name + "_" + UserUtil.getUserId();
        // The value and its day stamp go through one editor, so they are applied together; a value
        // from an earlier day is simply overwritten.
        getSP(context).edit().putString(key + "_DAY", today()).putString(key, value).apply();
    }

    private static String today() {
        // Gives the local day as yyyyMMdd, so day changes follow the device clock and time zone. A
        // new SimpleDateFormat on each call avoids sharing that non-thread-safe class between
        // threads.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
