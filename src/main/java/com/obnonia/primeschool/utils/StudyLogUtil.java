/*
 * Turns each learning event into one StudyLog row and saves it to Bmob asynchronously, without
 * waiting for the result. Every public method fixes the type code and result text, then all of
 * them go through save. save reads the current KaixinUser, copies class_code and phone from it,
 * and drops the event when nobody is logged in. The three methods that take a Context also stamp
 * the textbook edition read from SPUtil, while the others store edition 0.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.StudyLog;

/**
 * 把当前用户的学习记录写入 Bmob 的 StudyLog 表，未登录时不写。
 * studyType 与学习记录页（StudyLogListAdapter）一致：1 登录、2 生字学习、3 书写评判、
 * 4 看字认音、5 听音认字、6 听写汉字。班级统计按 edition、bookid、lessonid、class_code 查询，
 * 并按 wrod 与 right 计数。
 */
public class StudyLogUtil {
    private static final int TYPE_LOGIN = 1;
    private static final int TYPE_SHENG_ZI_XUE_XI = 2;
    private static final int TYPE_SHU_XIE_PING_PAN = 3;
    private static final int TYPE_KAN_ZI_REN_YIN = 4;
    private static final int TYPE_TING_YIN_REN_ZI = 5;
    private static final int TYPE_TING_XIE_HAN_ZI = 6;

    /** 今天首次登录 */
    public static void saveLogIn() {
        // Login has no word, always counts as right, and stores 0 for edition, book and lesson.
        save(TYPE_LOGIN, "", true, "登录", 0, 0, 0);
    }

    /** 学习了一个生字（看字识字页） */
    public static void saveShengZiXueXi(char word) {
        save(TYPE_SHENG_ZI_XUE_XI, String.valueOf(word), true, "生字学习", 0, 0, 0);
    }

    /** 看字认音答了一次 */
    public static void saveKanZiRenYin(char word, boolean right, int bookid, int lessonid) {
        // Edition is passed as 0 here, so this type is stored without a textbook edition, unlike
        // the three Context-taking methods below.
        save(TYPE_KAN_ZI_REN_YIN, String.valueOf(word), right, right ? "正确" : "错误", 0, bookid, lessonid);
    }

    /** 听音认字答了一次，记在当前教材版本下 */
    public static void saveTingYinRenZi(Context context, char word, boolean right, int bookid, int lessonid) {
        save(TYPE_TING_YIN_REN_ZI, String.valueOf(word), right, right ? "正确" : "错误",
                SPUtil.getEdition(context), bookid, lessonid);
    }

    /** 写汉字练习评判了一次书写，记在当前教材版本下 */
    public static void saveShuXiePingPan(Context context, char word, boolean right, int bookid, int lessonid) {
        save(TYPE_SHU_XIE_PING_PAN, String.valueOf(word), right, right ? "正确" : "错误",
                SPUtil.getEdition(context), bookid, lessonid);
    }

    /** 听写比赛答了一次，记在当前教材版本下 */
    public static void saveTingXieHanZi(Context context, char word, boolean right, int bookid, int lessonid) {
        save(TYPE_TING_XIE_HAN_ZI, String.valueOf(word), right, right ? "正确" : "错误",
                SPUtil.getEdition(context), bookid, lessonid);
    }

    /**
     * Single write path for every type. resultInfo is only a readable label, while the boolean
     * right is the field the class statistics count.
     */
    private static void save(int studyType, String word, boolean right, String resultInfo,
                             int edition, int bookid, int lessonid) {
        KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
        // Not logged in: nothing is saved and no error reaches the caller, so events made while
        // logged out are not recorded.
        if (user == null) {
            return;
        }
        // time 由 StudyLog 的构造方法写入
        StudyLog log = new StudyLog();
        log.setStudyType(studyType);
        log.setWrod(word);
        log.setRight(right);
        log.setResultInfo(resultInfo);
        log.setEdition(edition);
        log.setBookid(bookid);
        log.setLessonid(lessonid);
        // Copied from the user onto the row so it can be filtered by class_code directly, as the
        // class statistics query does.
        log.setClass_code(user.getClass_code());
        log.setPhone(user.getMobilePhoneNumber());
        log.setKaixinUser(user);
        // Returns before the save finishes. A failure is only logged as a warning; it is not
        // retried or passed back to the caller.
        log.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e != null) {
                    Log.w("StudyLogUtil", "保存学习记录失败：" + e.getMessage());
                }
            }
        });
    }
}
