/*
 * Records a child's handwriting on a canvas and grades it, and also plays a tracing demo of the
 * target character. Touches build Path objects for drawing and, in parallel, a flat short[] of
 * points for the recognizer, with an end marker after each stroke. submit() takes the first
 * comma-separated target character. judge() then combines its rank among kPenTest's recognition
 * candidates with a stroke-count check against the word store, and the result is sent out as JSON.
 * beginRunFlash() drives a Handler loop that reveals the character top-down in ten steps before
 * notifying onMiaoHongEnd. clearPaint() resets both the strokes and the demo.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kpen.kPenTest;
import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.view.listener.HandwritingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 写字板：孩子书写，submit() 评判笔画数和字形并经 IShowResultListener 回 JSON 结果；
 * beginRunFlash() 描红演示，用楷体把字从上到下一步步显出来，结束时回调 onMiaoHongEnd。
 */
public class HandwritingView extends View {

    /** 识别结果的前几个候选里有这个字就算写对 */
    private static final int CANDIDATES = 5;
    /**
     * The demo has ten steps posted FLASH_STEP_MS apart, so it ends about 1.5 s after
     * beginRunFlash.
     */
    private static final int FLASH_STEPS = 10;
    private static final long FLASH_STEP_MS = 150;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 轨迹点，格式同 kPenTest：(x,y)，(-1,0) 结束一笔 */
    private short[] points = new short[512];
    /**
     * Number of shorts used in points, always even because push writes pairs.
     */
    private int count;
    /** 已写的笔画数 */
    protected int strokeCount;
    private boolean touchable = true;
    /**
     * Created lazily by rank and released on detach, so it exists only while the view has been
     * graded at least once and is attached.
     */
    private kPenTest pen;

    private String wordStr;
    private Word word;
    private IShowResultListener showResultListener;
    private HandwritingListener handwritingListener;
    /**
     * Zero means no demo is drawn; 1 to FLASH_STEPS is how far down the character is revealed.
     */
    private int flashStep;

    private final Runnable flashTask = new Runnable() {
        @Override
        public void run() {
            // Each run reveals one more step and reposts itself until the last step, then reports
            // the end once.
            flashStep++;
            invalidate();
            if (flashStep < FLASH_STEPS) {
                handler.postDelayed(this, FLASH_STEP_MS);
            } else if (handwritingListener != null) {
                handwritingListener.onMiaoHongEnd();
            }
        }
    };

    public HandwritingView(Context context) {
        this(context, null);
    }

    public HandwritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        textPaint.setColor(0xffe53935);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowResultListener(IShowResultListener listener) {
        this.showResultListener = listener;
    }

    public void setOnHandwritingEndListener(HandwritingListener listener) {
        this.handwritingListener = listener;
    }

    /**
     * 要写（演示）的字；后两个参数只是出处，不参与评判
     */
    public void setWordStr(String name, int bookId, int lessonId) {
        this.wordStr = name;
        invalidate();
    }

    /** 提供笔画数的字 */
    public void setWord(Word word) {
        this.word = word;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** 评判所写的字（一个字多字时评第一个），结果经 showResult 回调 */
    public void submit() {
        // Only the first character of a comma-separated target is graded; a null target grades
        // against "", which never matches a candidate.
        String name = wordStr == null ? "" : wordStr.split(",")[0];
        // The stored word is used for stroke counts only when its name matches; otherwise judge
        // looks the character up itself.
        int[] result = judge(name, word != null && name.equals(word.getName()) ? word : null, 0);
        if (showResultListener != null) {
            showResultListener.showResult("{\"data\":{\"score\":" + result[0] + ",\"wrongType\":" + result[1] + "}}");
        }
    }

    /**
     * 评判已写的笔画是不是 ch。笔画数与字的笔画数不同为 wrongType 2；识别候选的前 CANDIDATES 个
     * 没有 ch 为 wrongType 1；否则 0。分数按 ch 在候选中的名次：第一 100，每后一名减 15，
     * 笔画数每差一笔再减 20。
     *
     * @param w     笔画数的来源（strokeCount 可为逗号分隔），null 时按 ch 查字库
     * @param index ch 在 w 中的位置
     * @return {score, wrongType}
     */
    protected int[] judge(String ch, Word w, int index) {
        // With no strokes, recognition is skipped and rank is -1.
        int rank = strokeCount == 0 ? -1 : rank(ch);
        // Rank 0 gives 100, rank 1 gives 85, rank 4 gives 40.
        int score = rank < 0 ? 0 : 100 - 15 * rank;
        int expected = expectedStrokes(ch, w, index);
        // Example: rank 1 with 5 strokes written against 6 expected gives 85 - 20 = 65 and
        // wrongType 2; with no strokes the result is always wrongType 2; an unknown count
        // (expected -1) skips the comparison.
        if (strokeCount == 0 || (expected > 0 && expected != strokeCount)) {
            int diff = expected > 0 ? Math.abs(expected - strokeCount) : 0;
            return new int[]{Math.max(0, score - 20 * diff), 2};
        }
        // Stroke count matched or was unknown: 0 points with wrongType 1 if ch is not among the
        // top candidates, else the rank score.
        return rank < 0 ? new int[]{0, 1} : new int[]{score, 0};
    }

    /** ch 在识别候选中的名次，不在前 CANDIDATES 个里为 -1 */
    private int rank(String ch) {
        // If initialization fails, pen stays null and the next call tries again.
        if (pen == null) {
            pen = new kPenTest();
            // 空路径：用 kPenTest 设置里的模型
            if (pen.KpenInit(new byte[]{0}) < 0) {
                pen = null;
                return -1;
            }
        }
        // Copies so points stays unterminated and more strokes can be appended; two -1 values are
        // written after the last pair.
        short[] buf = Arrays.copyOf(points, count + 2);
        buf[count] = -1;
        buf[count + 1] = -1;
        char[] result = new char[64];
        int n = pen.KpenRecognize(buf, buf.length, result, new char[64], 15, 127);
        // The position of ch within the first CANDIDATES returned characters, or -1.
        int i = n > 0 ? new String(result, 0, Math.min(n, CANDIDATES)).indexOf(ch) : -1;
        // A target longer than one character is never counted as found.
        return ch.length() == 1 ? i : -1;
    }

    private static int expectedStrokes(String ch, Word w, int index) {
        // The word's stroke count may list several comma-separated values, one per character.
        String counts = w == null ? null : w.getStrokeCount();
        if (counts == null || counts.isEmpty()) {
            try {
                Word found = DataHandle.getInstance().searchWord(ch);
                counts = found == null ? null : found.getStrokeCount();
                // A looked-up entry is for ch alone, so its first value is taken.
                index = 0;
            } catch (RuntimeException e) {
                // 字库还不能用（未初始化等）：不比笔画数
                return -1;
            }
        }
        try {
            // "8,9" with index 1 gives 9; a null count, a missing index or a non-number all end in
            // -1 below.
            return Integer.parseInt(counts.split(",")[index].trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** 描红演示：清掉进行中的演示，重新一步步显出字 */
    public void beginRunFlash() {
        // Cancels a demo already running, so repeated calls restart from the top instead of
        // stepping twice as fast.
        handler.removeCallbacks(flashTask);
        flashStep = 0;
        invalidate();
        handler.postDelayed(flashTask, FLASH_STEP_MS);
    }

    /** 清除所写的笔画和描红 */
    public void clearPaint() {
        // Resets the stroke buffer and count together, so a later submit grades only what is
        // written after the clear.
        handler.removeCallbacks(flashTask);
        flashStep = 0;
        paths.clear();
        count = 0;
        strokeCount = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to views underneath.
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                // 一点也画出一个圆点
                path.lineTo(x, y + 1);
                paths.add(path);
                push(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up without a preceding down in this view is ignored.
                if (paths.isEmpty()) {
                    return true;
                }
                // Batched intermediate samples are replayed so fast strokes are not cut into
                // straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    paths.get(paths.size() - 1).lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    push(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                paths.get(paths.size() - 1).lineTo(x, y);
                push(x, y);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Marks the end of a stroke in the point buffer; strokeCount grows only here,
                    // once per finished stroke.
                    push(-1, 0);
                    strokeCount++;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void push(float x, float y) {
        // Doubles when a pair no longer fits: 512 shorts hold 256 points, and the 257th grows the
        // array to 1024.
        if (count + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
        }
        // Coordinates are truncated to whole pixels.
        points[count++] = (short) x;
        points[count++] = (short) y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flashStep > 0 && wordStr != null) {
            // Commas are removed, so "a,b" is drawn as "ab" across the view.
            String text = wordStr.replace(",", "");
            textPaint.setTypeface(KsenseApp.mKaiTiTypeface);
            // Fits the text by height or by width per character, then uses 80% of that.
            textPaint.setTextSize(Math.min(getHeight(), getWidth() / (float) Math.max(1, text.length())) * 0.8f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centers the glyph box vertically around the middle of the view.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
            // The clip bottom moves from the text top to its descent in equal parts; for ascent
            // -80 and descent 20, step 5 clips at baseline - 30.
            float bottom = baseline + fm.ascent + (fm.descent - fm.ascent) * flashStep / FLASH_STEPS;
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), bottom);
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
            canvas.restore();
        }
        // Strokes are drawn after the demo text, so the child's writing stays on top of the
        // tracing.
        for (Path path : paths) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the demo loop so it does not keep posting for a detached view; the recognizer is
        // released and recreated by rank if needed.
        handler.removeCallbacks(flashTask);
        if (pen != null) {
            pen.KpenUnInit();
            pen = null;
        }
    }
}
