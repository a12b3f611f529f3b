/*
 * Handwriting board that steps through the comma-separated characters of a Word and grades the
 * current one on each submit. setWord clears the strokes and starts at index 0; setWordIndex
 * selects a character and resets its error count and done flag. submit grades the drawing with the
 * inherited judge. On success it reports once and ignores later submits until the index changes;
 * on failure it reports the error type and, on exactly the second miss, also notifies the
 * twice-wrong listener.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.view.listener.IWriteErrorTwiceListener;
import com.obnonia.primeschool.view.listener.IWriteOkListener;

/**
 * 测试用的写字板：逐个写 Word 中逗号分隔的字。submit() 写对回调 onWriteOk、onWriteCompeted；
 * 写错回调 onWriteError(wrongType)，同一个字第二次写错时再回调 onWriteErrorTwice。
 */
public class TestPaintView extends HandwritingView {

    private Word testWord;
    /**
     * Position in the comma-split name; it is not checked against the character count here.
     */
    private int wordIndex;
    /**
     * Misses on the current character; setWordIndex resets it to 0.
     */
    private int errorCount;
    /** 当前的字已写对，等换字前不再评判 */
    private boolean done;
    private IWriteOkListener writeOkListener;
    private IWriteErrorTwiceListener errorTwiceListener;

    public TestPaintView(Context context) {
        this(context, null);
    }

    public TestPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 换一个要写的词，从它的第一个字写起；后两个参数只是出处，不参与评判
     */
    public void setWord(Word word, int bookId, int lessonId) {
        this.testWord = word;
        clearPaint();
        setWordIndex(0);
    }

    /** 要写词中的第几个字 */
    public void setWordIndex(int index) {
        this.wordIndex = index;
        errorCount = 0;
        done = false;
    }

    public void setOnWriteErrorTwice(IWriteErrorTwiceListener listener) {
        this.errorTwiceListener = listener;
    }

    public void setWriteOkListener(IWriteOkListener listener) {
        this.writeOkListener = listener;
    }

    @Override
    public void submit() {
        if (done || testWord == null || testWord.getName() == null) {
            return;
        }
        String[] names = testWord.getName().split(",");
        // An index past the end is clamped to the last character, so for "天,地" an index of 5
        // grades 地.
        String name = names[Math.min(wordIndex, names.length - 1)].trim();
        // Element 1 of judge's result is the wrong type; this method treats 0 as correct.
        int wrongType = judge(name, testWord, wordIndex)[1];
        if (wrongType == 0) {
            done = true;
            if (writeOkListener != null) {
                writeOkListener.onWriteOk();
                writeOkListener.onWriteCompeted();
            }
            return;
        }
        if (writeOkListener != null) {
            writeOkListener.onWriteError(wrongType);
        }
        // The count rises even without a listener, and only the second miss fires, so a third or
        // later miss reports onWriteError alone.
        if (++errorCount == 2 && errorTwiceListener != null) {
            errorTwiceListener.onWriteErrorTwice();
        }
    }
}
