/*
 * Bmob record of one credit entry for a user, tagged with book, lesson, word and a credit type,
 * plus a local isSync flag. Null book, lesson and type read as 0 through their getters. The user
 * and word ids are returned as stored, possibly null.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class CreditRecord extends BmobObject {

    private String userID;
    private Integer bookID;
    private Integer lessonID;
    private String wordID;
    //积分类型
    private Integer creditType;
    /**
     * Starts false on every new record and changes only through setSync.
     */
    private boolean isSync = false;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Integer getBookID() {
        if (bookID==null){
            return 0;
        }
        return bookID;
    }

    public void setBookID(Integer bookID) {
        this.bookID = bookID;
    }

    public Integer getLessonID() {
        if(lessonID==null){
            return 0;
        }
        return lessonID;
    }

    public void setLessonID(Integer lessonID) {
        this.lessonID = lessonID;
    }

    public String getWordID() {
        return wordID;
    }

    public void setWordID(String wordID) {
        this.wordID = wordID;
    }

    public Integer getCreditType() {
        if (creditType == null){
            return 0;
        }
        return creditType;
    }

    public void setCreditType(Integer creditType) {
        this.creditType = creditType;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

}
