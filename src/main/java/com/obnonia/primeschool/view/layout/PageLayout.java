/*
 * Base class for page views whose content is loaded from a Word through the abstract
 * updateNextView. A page can render itself into a Canvas supplied by the caller, either as it
 * stands or right after loading a new word.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnonia.primeschool.model.Word;

public abstract class PageLayout extends RelativeLayout {
    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; clearing that flag lets the page draw
        // itself.
        setWillNotDraw(false);
    }

    public void getCurrViewBitmap(Canvas canvas) {
        int count = canvas.save();
        // Clears the target to transparent first, so pixels already in the canvas do not show
        // through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    public void getNextViewBitmap(Word word, int bookId, int lessonId, Canvas canvas) {
        setMainWord(word, bookId, lessonId);
        // save and restoreToCount leave the caller's matrix and clip as they were; unlike
        // getCurrViewBitmap, the canvas is not cleared first.
        int count = canvas.save();
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    public void setMainWord(Word word, int bookId, int lessonId) {
        updateNextView(word, bookId, lessonId);
    }

    public abstract void updateNextView(Word word, int bookId, int lessonId);
}
