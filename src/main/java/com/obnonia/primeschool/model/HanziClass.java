/*
 * Bean for one class row holding its code, name, school, teacher name and teacher objectId. Every
 * field has a getter and a setter except teacherId, which can be set but not read back.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * 教师创建的班级（Bmob 表 HanziClass）。学生通过 ClassStudent 加入，按 class_Code 查找。
 */
public class HanziClass extends BmobObject {
    private String class_Code;//班级编码
    private String class_Name;//班级名称
    private String schoolName;
    private String teacherName;
    private String teacherId;//教师的 objectId

    public String getClass_Code() {
        return class_Code;
    }

    public void setClass_Code(String class_Code) {
        this.class_Code = class_Code;
    }

    public String getClass_Name() {
        return class_Name;
    }

    public void setClass_Name(String class_Name) {
        this.class_Name = class_Name;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    /**
     * teacherId has no getter in this class; it holds the teacher's objectId, kept apart from the
     * free-text teacherName.
     */
    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
