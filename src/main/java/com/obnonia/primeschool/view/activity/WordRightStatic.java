/*
 * Immutable per-word tally of right and wrong answers for the class, split into listening and
 * writing and set once in the constructor.
 */
package com.obnonia.primeschool.view.activity;

/**
 * 一个生字在班级里听写和书写的对错次数
 */
public class WordRightStatic {

    private final String word;
    private final int rightListenCount;
    private final int errListenCount;
    private final int rightWriteCount;
    private final int errWriteCount;

    /**
     * The argument order is right listen, wrong listen, right write, wrong write. Swapping two
     * ints still compiles, so callers must keep this order.
     */
    public WordRightStatic(String word, int rightListenCount, int errListenCount,
                           int rightWriteCount, int errWriteCount) {
        this.word = word;
        this.rightListenCount = rightListenCount;
        this.errListenCount = errListenCount;
        this.rightWriteCount = rightWriteCount;
        this.errWriteCount = errWriteCount;
    }

    public String getWord() {
        return word;
    }

    public int getRightListenCount() {
        return rightListenCount;
    }

    public int getErrListenCount() {
        return errListenCount;
    }

    public int getRightWriteCount() {
        return rightWriteCount;
    }

    public int getErrWriteCount() {
        return errWriteCount;
    }
}
