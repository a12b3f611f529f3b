/*
 * 本地替身（local stand-in）：外部手写识别库里的书写板 com.kpen.MyView 的替身，没有仓库提供原库。
 * 只有调用方用到的成员（布局构造、clean()）。停笔后经 kPenTest（zinnia）识别，用广播送出结果。
 */
package com.kpen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手写板：孩子用手指写字，最后一笔抬起 {@value #WRITE_DONE_DELAY} ms 内不再落笔就识别，
 * 发送广播 {@value #ACTION_WRITE_DONE}，String 附加值 "word" 为第一个候选字（认不出为 ""）。
 * 笔画留在板上直到 clean()，接着写的笔画与前面的一起重新识别。
 */
public class MyView extends View {

    public static final String ACTION_WRITE_DONE = "com.obnonia.primeschool.broadcast.WRITE_DONE_BROADCAST";
    /** 停笔多久算写完 */
    public static final long WRITE_DONE_DELAY = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> strokes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 轨迹点，格式同 kPenTest：(x,y)，(-1,0) 结束一笔 */
    private short[] points = new short[512];
    private int count;
    private kPenTest pen;

    private final Runnable recognizeTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(ACTION_WRITE_DONE);
            intent.putExtra("word", recognize());
            getContext().sendBroadcast(intent);
        }
    };

    public MyView(Context context) {
        this(context, null);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(recognizeTask);
                Path path = new Path();
                path.moveTo(x, y);
                // 一点也画出一个圆点
                path.lineTo(x, y + 1);
                strokes.add(path);
                push(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokes.isEmpty()) {
                    return true;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (strokes.isEmpty()) {
                    return true;
                }
                lineTo(x, y);
                push(-1, 0);
                handler.postDelayed(recognizeTask, WRITE_DONE_DELAY);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        strokes.get(strokes.size() - 1).lineTo(x, y);
        push(x, y);
    }

    private void push(float x, float y) {
        if (count + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
        }
        points[count++] = (short) x;
        points[count++] = (short) y;
    }

    /** 识别已写的笔画，返回第一个候选字，认不出返回 "" */
    private String recognize() {
        if (pen == null) {
            pen = new kPenTest();
            // 空路径：用 kPenTest 设置里的模型
            if (pen.KpenInit(new byte[]{0}) < 0) {
                pen = null;
                return "";
            }
        }
        short[] buf = Arrays.copyOf(points, count + 2);
        buf[count] = -1;
        buf[count + 1] = -1;
        char[] result = new char[64];
        int n = pen.KpenRecognize(buf, buf.length, result, new char[64], 15, 127);
        return n > 0 ? String.valueOf(result[0]) : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : strokes) {
            canvas.drawPath(path, paint);
        }
    }

    /** 清空书写板，取消还没发出的识别 */
    public void clean() {
        handler.removeCallbacks(recognizeTask);
        strokes.clear();
        count = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(recognizeTask);
        if (pen != null) {
            pen.KpenUnInit();
            pen = null;
        }
    }
}
