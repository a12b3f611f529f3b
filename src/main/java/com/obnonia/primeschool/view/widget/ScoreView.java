/*
 * Draws a grouped bar chart of twelve groups with three bars each, one color per series, plus a
 * legend row on top, a value scale on the left and a label under each group. setScores copies the
 * caller's numbers into a fixed 36-slot array under a lock and posts a redraw, so it may run off
 * the UI thread. onDraw takes its own snapshot under the same lock, scales every bar against the
 * largest value, and draws nothing when padding and text leave no room for the plot.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 学习成绩柱状图：12 册书每册三根柱子，依次是识字（看过）、认字（听过）、写字（写过）的字数。
 */
public class ScoreView extends View {

    /**
     * Group labels in the same order as the groups in scores; onDraw reads one per group, so there
     * must be at least BOOK_COUNT of them.
     */
    private static final String[] BOOK_NAMES = {"一上", "一下", "二上", "二下", "三上", "三下",
            "四上", "四下", "五上", "五下", "六上", "六下"};
    private static final String[] LEGENDS = {"识字", "认字", "写字"};
    /**
     * ARGB colors for the three series, matched by index to LEGENDS and to the bar order inside
     * each group.
     */
    private static final int[] COLORS = {0xFF3F8FE0, 0xFF43A047, 0xFFFB8C00};
    private static final int BOOK_COUNT = 12;

    /** 每册依次为看、听、写的数量，共 36 个 */
    private final int[] scores = new int[BOOK_COUNT * 3];
    /**
     * Shared by every shape and label; onDraw changes its color, size and alignment as it goes and
     * sets alignment back to LEFT at the end.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScoreView(Context context) {
        super(context);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置 12 册书的学习数量（每册看、听、写三个数）。可在后台线程调用，数据复制后请求重绘。
     */
    public void setScores(int[] newScores) {
        // The array itself is the lock, the same one onDraw takes, so a drawing pass never
        // snapshots a half-copied set.
        synchronized (scores) {
            for (int i = 0; i < scores.length; i++) {
                // Short or null input fills the remaining slots with 0, and entries past 36 are
                // ignored; a 3-element array sets only the first group and zeroes the other 33.
                scores[i] = newScores != null && i < newScores.length ? newScores[i] : 0;
            }
        }
        // postInvalidate is used because the caller may not be on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] data;
        synchronized (scores) {
            // Copy under the lock, then draw from the copy without holding it.
            data = scores.clone();
        }
        // Starting at 1 keeps the bar-height division from dividing by zero; when every value is 0
        // all bars get height 0.
        int max = 1;
        for (int value : data) {
            max = Math.max(max, value);
        }

        // 12 dp converted to pixels, e.g. 36 px at density 3; every margin below is a multiple of
        // this size.
        float textSize = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        // Leaves room for the right-aligned max label plus half a text height of gap before the
        // axis.
        float left = getPaddingLeft() + paint.measureText(String.valueOf(max)) + textSize / 2;
        float right = getWidth() - getPaddingRight();
        // 2.5 text heights above the plot hold the legend row; the 1.8 below it hold the group
        // labels.
        float top = getPaddingTop() + textSize * 2.5f;
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.8f;
        // Before layout, or in a view too small, the plot area is empty or inverted, so drawing
        // stops even before the legend.
        if (right <= left || bottom <= top) {
            return;
        }

        // 图例
        float legendX = left;
        for (int k = 0; k < LEGENDS.length; k++) {
            paint.setColor(COLORS[k]);
            canvas.drawRect(legendX, getPaddingTop() + textSize * 0.2f, legendX + textSize,
                    getPaddingTop() + textSize * 1.2f, paint);
            paint.setColor(0xFF333333);
            canvas.drawText(LEGENDS[k], legendX + textSize * 1.3f, getPaddingTop() + textSize * 1.1f, paint);
            // Legend entries sit 5 text heights apart, which holds a swatch plus a two-character
            // label.
            legendX += textSize * 5;
        }

        // 坐标轴和刻度
        paint.setColor(0xFF888888);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Only two scale labels are drawn, the max at the top and 0 at the bottom, right-aligned
        // just left of the axis.
        canvas.drawText(String.valueOf(max), left - textSize / 4, top + textSize / 2, paint);
        canvas.drawText("0", left - textSize / 4, bottom, paint);

        // 每册三根柱子，柱子下面是册名
        float groupWidth = (right - left) / BOOK_COUNT;
        // A group is split into quarters, three for bars and half a quarter of padding on each
        // side; a 480 px plot gives groupWidth 40 and barWidth 10, with bars spanning 5 to 35
        // inside the group.
        float barWidth = groupWidth / 4;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int b = 0; b < BOOK_COUNT; b++) {
            float groupLeft = left + b * groupWidth + barWidth / 2;
            for (int k = 0; k < 3; k++) {
                // Float arithmetic because bottom - top is a float; with a 300 px plot and max 50,
                // a value of 20 gives a 120 px bar.
                float barHeight = (bottom - top) * data[b * 3 + k] / max;
                paint.setColor(COLORS[k]);
                canvas.drawRect(groupLeft + k * barWidth, bottom - barHeight,
                        groupLeft + (k + 1) * barWidth, bottom, paint);
            }
            paint.setColor(0xFF333333);
            canvas.drawText(BOOK_NAMES[b], left + b * groupWidth + groupWidth / 2, bottom + textSize * 1.4f, paint);
        }
        // The legend at the start of the next pass draws with whatever alignment is current, so
        // LEFT is restored here.
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
