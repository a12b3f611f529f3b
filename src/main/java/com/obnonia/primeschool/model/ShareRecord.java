/*
 * Only lessonID has a getter; phoneNum is stored in the row but cannot be read through this class.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * 分享课程记录（Bmob 表 ShareRecord），按 phoneNum 与 lessonID 查询。
 */
public class ShareRecord extends BmobObject {
    private String phoneNum;
    private String lessonID;

    public String getLessonID() {
        return lessonID;
    }
}
