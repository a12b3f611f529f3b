/*
 * Wraps one chosen character in a final field that only the constructor sets.
 */
package com.obnonia.primeschool.model;

/**
 * 听写选字页选中的一个字。
 */
public class SelectWordTingXie {
    private final String word;

    public SelectWordTingXie(String word) {
        this.word = word;
    }
}
