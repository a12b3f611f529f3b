/*
 * Immutable row for the class word statistics: the word plus three student counts, all fixed at
 * construction and read by WordStaticListAdapter.
 */
package com.obnonia.primeschool.view.activity;

/**
 * 一个生字在班级里被看过、听过、写过的学生人数
 */
public class WordCountStatic {

    private final String word;
    private final int seeCount;
    private final int listenCount;
    private final int writeCount;

    /**
     * Counts are stored exactly as given, with no range check.
     */
    public WordCountStatic(String word, int seeCount, int listenCount, int writeCount) {
        this.word = word;
        this.seeCount = seeCount;
        this.listenCount = listenCount;
        this.writeCount = writeCount;
    }

    public String getWord() {
        return word;
    }

    public int getSeeCount() {
        return seeCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getWriteCount() {
        return writeCount;
    }
}
