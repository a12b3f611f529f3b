/*
 * Draws up to three lion faces as a writing reward. drawLions maps a 0-100 score to a count,
 * rewardLion clamps it, and onDraw paints earned lions in color and the rest as grey outlines.
 * Setting a new word resets the count to zero.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obnonia.primeschool.model.Word;

/**
 * 写字奖励的小狮子：按得分奖励 0 到 3 只，得到的画成彩色，没得到的画成灰色轮廓
 */
public class RewardLionsView extends View {

    private static final int MAX_LIONS = 3;
    /**
     * Always between 0 and MAX_LIONS because only rewardLion writes it.
     */
    private int lions = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RewardLionsView(Context context) {
        this(context, null);
    }

    public RewardLionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 换一个字时清掉上一个字的奖励
     */
    public void setWord(Word word) {
        // The word itself is not used; any call clears the previous reward.
        rewardLion(0);
    }

    /**
     * 按得分（0-100）奖励：60 分一只，75 分两只，90 分三只
     */
    public void drawLions(int score) {
        // For example 80 earns two lions and 59 earns none.
        rewardLion(score >= 90 ? 3 : score >= 75 ? 2 : score >= 60 ? 1 : 0);
    }

    /**
     * @param num 狮子数，0 为没有
     */
    public void rewardLion(int num) {
        // Out-of-range counts are clamped: 5 draws three, -1 draws none.
        lions = Math.max(0, Math.min(num, MAX_LIONS));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Three equal cells; at 300 by 80 each cell is 100 wide, the radius is 32 and the centers
        // are at 50, 150 and 250.
        float cellWidth = getWidth() / (float) MAX_LIONS;
        float radius = Math.min(cellWidth, getHeight()) * 0.4f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < MAX_LIONS; i++) {
            float cx = cellWidth * (i + 0.5f);
            // The first lions cells are earned, so rewards fill from the left.
            if (i < lions) {
                // Style, and for outlines width, are set on each pass because one Paint is shared
                // by both branches.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE67E22); // 鬃毛
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(0xFFFFD54F); // 脸
                canvas.drawCircle(cx, cy, radius * 0.65f, paint);
                paint.setColor(0xFF5D4037); // 眼睛
                canvas.drawCircle(cx - radius * 0.25f, cy - radius * 0.1f, radius * 0.08f, paint);
                canvas.drawCircle(cx + radius * 0.25f, cy - radius * 0.1f, radius * 0.08f, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                // The outline width scales with the radius so it looks the same at any size.
                paint.setStrokeWidth(radius * 0.1f);
                paint.setColor(0xFFBDBDBD);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
