/*
 * Three strings with getters only; score is text rather than a number, so it is shown as given.
 */
package com.obnonia.primeschool.model;

/**
 * 听写结果的一行：汉字、得分文字与评语。
 */
public class TingXieScoreList {
    private String word;
    private String score;
    private String message;

    public String getWord() {
        return word;
    }

    public String getScore() {
        return score;
    }

    public String getMessage() {
        return message;
    }
}
