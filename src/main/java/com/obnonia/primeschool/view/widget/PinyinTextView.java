/*
 * Lays out Chinese text with pinyin above each character, wrapping cells to the view width.
 * setPinyinText splits the pairs into cells and sets the plain characters as the TextView text. In
 * mode 2, onMeasure and onDraw share drawCells: with a null canvas it only counts lines, with a
 * canvas it draws. In any other mode the view behaves as a plain TextView showing the characters.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带拼音的文字：每个字（或一对里的汉字）上方写它的拼音，超出宽度时换行
 */
public class PinyinTextView extends TextView {

    /** 一格：汉字和它上方的拼音（可为空） */
    private final List<Pair<String, String>> cells = new ArrayList<>();
    private final TextPaint pinyinPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only mode 2 switches measure and draw to the cell layout.
     */
    private boolean hasPinyinText = false;

    public PinyinTextView(Context context) {
        this(context, null);
    }

    public PinyinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置带拼音的文字。每一对是（汉字, 拼音）；拼音为空的一对按单字拆开，只写汉字。
     *
     * @param mode 显示方式，2 为拼音写在汉字上方
     */
    public void setPinyinText(List<Pair<String, String>> list, int mode) {
        cells.clear();
        StringBuilder plain = new StringBuilder();
        for (Pair<String, String> pair : list) {
            String hanzi = pair.first == null ? "" : pair.first;
            String pinyin = pair.second == null ? "" : pair.second;
            plain.append(hanzi);
            // Pairs with no pinyin become one cell per character so they can wrap individually; a
            // pair with pinyin stays one cell, its pinyin centered over all its characters.
            if (pinyin.isEmpty()) {
                for (int i = 0; i < hanzi.length(); i++) {
                    cells.add(Pair.create(String.valueOf(hanzi.charAt(i)), ""));
                }
            } else {
                cells.add(Pair.create(hanzi, pinyin));
            }
        }
        hasPinyinText = mode == 2;
        // The plain characters are kept as TextView text, so the non-pinyin mode and anything
        // reading getText see them.
        setText(plain);
        // Forced because setText may not relayout when the plain text is unchanged but the pinyin
        // differs.
        requestLayout();
        invalidate();
    }

    private void preparePaint() {
        // Copies the main paint's settings, then uses the default typeface at half the text size
        // for pinyin.
        pinyinPaint.set(getPaint());
        pinyinPaint.setTypeface(null);
        pinyinPaint.setTextSize(getTextSize() * 0.5f);
    }

    private float cellWidth(Pair<String, String> cell) {
        // The wider of character and pinyin plus a gap of 10% of the text size; at 40px text a
        // 40px character over 18px pinyin takes 44px.
        return Math.max(getPaint().measureText(cell.first), pinyinPaint.measureText(cell.second))
                + getTextSize() * 0.1f;
    }

    private float pinyinHeight() {
        return pinyinPaint.descent() - pinyinPaint.ascent();
    }

    private float hanziHeight() {
        return getPaint().descent() - getPaint().ascent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!hasPinyinText) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Set before any measuring, since cellWidth and the heights read pinyinPaint.
        preparePaint();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float total = 0;
        for (Pair<String, String> cell : cells) {
            total += cellWidth(cell);
        }
        int padH = getPaddingLeft() + getPaddingRight();
        // EXACTLY keeps the given width; AT_MOST shrinks to the single-line total if smaller;
        // UNSPECIFIED uses that total.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = (int) Math.ceil(total) + padH;
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        // At least one line, so empty text still gets one row of height.
        int lines = Math.max(1, drawCells(null, width - padH));
        // Every line holds a pinyin row and a character row.
        int height = (int) Math.ceil(lines * (pinyinHeight() + hanziHeight())) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasPinyinText) {
            super.onDraw(canvas);
            return;
        }
        preparePaint();
        // Colors are set here because super.onDraw, which normally applies the text color, is
        // skipped.
        getPaint().setColor(getCurrentTextColor());
        pinyinPaint.setColor(getCurrentTextColor());
        drawCells(canvas, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * 逐格排版，canvas 为 null 时只数行数
     *
     * @return 行数
     */
    private int drawCells(Canvas canvas, int width) {
        float lineHeight = pinyinHeight() + hanziHeight();
        float x = 0;
        int line = 0;
        for (Pair<String, String> cell : cells) {
            float w = cellWidth(cell);
            // Wraps only when the line already has a cell, so a cell wider than the view sits
            // alone on its line instead of looping.
            if (x > 0 && x + w > width) {
                line++;
                x = 0;
            }
            if (canvas != null) {
                float cx = getPaddingLeft() + x + w / 2;
                float top = getPaddingTop() + line * lineHeight;
                // Each row's baseline is its top minus ascent (ascent is negative); the character
                // row sits one pinyin height lower.
                canvas.drawText(cell.second, cx - pinyinPaint.measureText(cell.second) / 2,
                        top - pinyinPaint.ascent(), pinyinPaint);
                canvas.drawText(cell.first, cx - getPaint().measureText(cell.first) / 2,
                        top + pinyinHeight() - getPaint().ascent(), getPaint());
            }
            x += w;
        }
        // line is zero-based, so one more gives the count; no cells means 0 lines.
        return cells.isEmpty() ? 0 : line + 1;
    }
}
