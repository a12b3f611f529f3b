/*
 * A TextView that shrinks its font so the text fits in android:maxLines lines. The largest size is
 * the layout's textSize or a value set later. fitText recomputes the size whenever the text, the
 * width or the maximum changes. It starts at the maximum and steps down 1px until the single-line
 * width fits within the available width times the line count, stopping at a 6dp floor.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字号自动缩小的 TextView：文字在给定行数（android:maxLines）内放不下时缩小字号，
 * 但不超过最大字号。最大字号默认是布局里的 textSize。没有限制行数时只按最大字号显示。
 */
public class NormalTextView extends TextView {

    /** 最大字号，px */
    private float maxTextSize;
    /** 最小字号，px */
    private final float minTextSize;

    public NormalTextView(Context context) {
        this(context, null);
    }

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
        // Width is still 0 here, so this only applies maxTextSize unshrunk.
        fitText(getWidth());
    }

    /**
     * @param size 最大字号，dip
     */
    public void setMaxTextSize(float size) {
        setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setMaxTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        // Re-fits right away so a smaller maximum takes effect without a text change.
        fitText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called for every text change, including from the super constructor before maxTextSize is
        // set; fitText ignores that call.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height changes are ignored because fitting depends only on width.
        if (w != oldw) {
            fitText(w);
        }
    }

    /**
     * 从最大字号起每次减 1px，直到文字在 maxLines 行宽内放得下
     */
    private void fitText(int width) {
        // 父类构造时也会走到这里，那时还没有最大字号
        if (maxTextSize <= 0) {
            return;
        }
        float size = maxTextSize;
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int lines = getMaxLines();
        CharSequence text = getText();
        // Shrinking needs a known width, a finite line limit and some text; otherwise the maximum
        // is used.
        if (available > 0 && lines > 0 && lines < Integer.MAX_VALUE && text.length() > 0) {
            // A copy, so trial sizes never change the view's own paint mid-loop.
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize) {
                paint.setTextSize(size);
                // Compares one-line width with the total width of all lines, ignoring where words
                // would break: with 300px and 2 lines, text up to 600px wide fits.
                if (paint.measureText(text, 0, text.length()) <= (float) available * lines) {
                    break;
                }
                size -= 1;
            }
        }
        // Set only on change, to avoid needless relayout.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
