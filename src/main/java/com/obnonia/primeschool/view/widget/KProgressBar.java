/*
 * A rounded progress bar drawn on a Canvas. It fills a grey-beige track in green in proportion to
 * progress/max and centers a "progress/max" label. The setters keep 0 <= progress <= max, so the
 * fill never runs past the track.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页的学习进度条：圆角底条上按 progress/max 画出进度，中间写“已学/总数”
 */
public class KProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE8E0D0;
    private static final int PROGRESS_COLOR = 0xFF4CAF50;
    private static final int TEXT_COLOR = 0xFF333333;

    private int max = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public KProgressBar(Context context) {
        this(context, null);
    }

    public KProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Negative max becomes 0, and progress is pulled down to fit the new max.
        this.max = Math.max(0, max);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 进度限制在 0 到 max 之间
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the height makes the ends fully round.
        float radius = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Skipped when max is 0, which avoids dividing by zero; the label then reads "0/0".
        if (max > 0 && progress > 0) {
            // Reuses the track rect with a shorter right edge: width 200, progress 30, max 120
            // gives a fill 50 wide.
            rect.right = rect.left + w * progress / max;
            paint.setColor(PROGRESS_COLOR);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(h * 0.7f);
        // Puts the middle of the glyph box on the vertical middle of the content area.
        float baseline = getPaddingTop() + h / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(progress + "/" + max, getPaddingLeft() + w / 2, baseline, paint);
    }
}
