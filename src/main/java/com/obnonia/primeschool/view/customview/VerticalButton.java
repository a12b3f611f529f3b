/*
 * Button that skips TextView's normal text drawing and paints each char of getText() on its own
 * line. Each char is centered horizontally, and the whole block is centered vertically. onMeasure
 * sizes the view to one glyph wide and one font line per char tall, and onDraw places the chars
 * using the same line height.
 */
package com.obnonia.primeschool.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 竖排文字的按钮：每个字一行，整体居中；getText() 仍是原来的文字。
 */
public class VerticalButton extends Button {

    public VerticalButton(Context context) {
        this(context, null);
    }

    public VerticalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // ascent is negative, so descent minus ascent gives the full height of one line.
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先让 TextView 建好它的排版，再换成竖排需要的尺寸
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At least one line, so an empty button still gets some height.
        int count = Math.max(1, getText().length());
        // Width comes from a full-width CJK glyph so every char fits. For example, a 40 px glyph
        // with 8 px padding on each side gives 56.
        int width = (int) Math.ceil(getPaint().measureText("中")) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(lineHeight() * count) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps to the parent's EXACTLY and AT_MOST limits.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景由 View.draw 画好，这里只竖着画字
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        CharSequence text = getText();
        float lineHeight = lineHeight();
        float y = (getHeight() - lineHeight * text.length()) / 2f - paint.getFontMetrics().ascent;
        for (int i = 0; i < text.length(); i++) {
            // One UTF-16 char per line, so a surrogate pair would be split across two lines.
            String ch = String.valueOf(text.charAt(i));
            canvas.drawText(ch, (getWidth() - paint.measureText(ch)) / 2f, y, paint);
            y += lineHeight;
        }
    }
}
