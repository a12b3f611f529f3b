/*
 * A Bmob-stored record of one written word. It holds the user and word ids, the word text, a
 * score, an integer list and an error message, each with a plain getter and setter.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class WriteRecord extends BmobObject {
    private String userId;
    private String wordStr;
    private String wordId;
    private Integer score;
    private List<Integer> locusList;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWordStr() {
        return wordStr;
    }

    public void setWordStr(String wordStr) {
        this.wordStr = wordStr;
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    /**
     * An unset score reads as 0 rather than null, while setScore still accepts null.
     */
    public Integer getScore() {
        return (score == null)?Integer.valueOf(0):score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public List<Integer> getLocusList() {
        return locusList;
    }

    public void setLocusList(List<Integer> locusList) {
        this.locusList = locusList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
