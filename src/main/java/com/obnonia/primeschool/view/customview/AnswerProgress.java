/*
 * Custom view that draws a filled rounded bar whose width is current/max of the view width.
 * setInfo and setColor store their values and invalidate, so onDraw repaints with them.
 */
package com.obnonia.primeschool.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 答题倒计时进度条：按 current / max 的比例从左侧画出一段圆角条。
 */
public class AnswerProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float current;
    /**
     * Starts at 1 so a draw before setInfo gives ratio 0 instead of dividing by zero.
     */
    private float max = 1f;

    public AnswerProgress(Context context) {
        this(context, null);
    }

    public AnswerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param current 剩余量
     * @param max     总量
     */
    public void setInfo(float current, float max) {
        this.current = current;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamped to 0..1, and 0 when max is not positive. For example, current 3 and max 10 on a
        // 200 px view draws 60 px, and current 12 draws the full width.
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, current / max)) : 0f;
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        // This float-coordinate drawRoundRect overload requires API 21.
        canvas.drawRoundRect(0, 0, getWidth() * ratio, getHeight(), radius, radius, paint);
    }
}
