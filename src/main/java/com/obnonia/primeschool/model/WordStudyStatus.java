/*
 * Records a study state for one lesson as a BmobObject, keyed by edition, book, lesson and class
 * code, and tied to a user through phone and a KaixinUser reference. The four has-flags are
 * Strings, not booleans, so their values are whatever text callers store, and an unset flag is
 * null.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class WordStudyStatus extends BmobObject{

    /**
     * These are primitive ints, so unset edition, book and lesson ids read 0, which callers cannot
     * tell apart from a real 0.
     */
    private int edition;
    private int bookid;
    private int lessonid;
    private String class_code;
    /**
     * Because the flags are Strings, readers must compare text, and null, empty and any stored
     * value are all distinct states.
     */
    private String hasSee;
    private String hasWrite;
    private String hasListen;
    private String hasRead;

    private KaixinUser kaixinUser;

    private String phone;

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }


    public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHasSee() {
        return hasSee;
    }

    public void setHasSee(String hasSee) {
        this.hasSee = hasSee;
    }

    public String getHasWrite() {
        return hasWrite;
    }

    public void setHasWrite(String hasWrite) {
        this.hasWrite = hasWrite;
    }

    public String getHasListen() {
        return hasListen;
    }

    public void setHasListen(String hasListen) {
        this.hasListen = hasListen;
    }

    public String getHasRead() {
        return hasRead;
    }

    public void setHasRead(String hasRead) {
        this.hasRead = hasRead;
    }

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getLessonid() {
        return lessonid;
    }

    public void setLessonid(int lessonid) {
        this.lessonid = lessonid;
    }

    public String getClass_code() {
        return class_code;
    }

    public void setClass_code(String class_code) {
        this.class_code = class_code;
    }
}
