/*
 * TextView that shows one test character in green, or in red with a diagonal stroke across it once
 * setWrong(true) is called. setWrong switches the color and the flag, and onDraw draws the text
 * first and then the stroke over it.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 测试结果里的一个字：答对为绿色，答错（setWrong(true)）为红色并划上一道斜线。
 */
public class TestResultView extends TextView {

    private static final int COLOR_RIGHT = Color.parseColor("#43A047");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean wrong;

    public TestResultView(Context context) {
        this(context, null);
    }

    public TestResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(COLOR_WRONG);
        // 4 dp stroke, e.g. 12 px at density 3, with round ends.
        markPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        setTextColor(COLOR_RIGHT);
    }

    public void setWrong(boolean wrong) {
        this.wrong = wrong;
        setTextColor(wrong ? COLOR_WRONG : COLOR_RIGHT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wrong) {
            // The inset comes from the width alone and is used on both axes; a 100×100 view gets a
            // stroke from (20, 80) to (80, 20).
            float inset = getWidth() * 0.2f;
            canvas.drawLine(inset, getHeight() - inset, getWidth() - inset, inset, markPaint);
        }
    }
}
