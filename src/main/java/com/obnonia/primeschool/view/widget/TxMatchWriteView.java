/*
 * Handwriting pad for a dictation match: touch strokes are drawn in blue onto an offscreen white
 * bitmap. Each stroke is also stored as short x/y pairs in a point buffer that the kPenTest
 * recognizer reads. The constructor loads the recognizer's resource file. Each finger lift runs
 * discern() and reports the first candidate through the listener. submit() compares the first
 * candidate with the current Word's name and reports correct, wrong or an error code, clean()
 * empties the buffer and the bitmap, and onDestroy() calls KpenUnInit on the recognizer.
 */
package com.obnonia.primeschool.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obnonia.primeschool.exceptioncollect.ExcCollectUtil;
import com.obnonia.primeschool.model.Word;
import com.kpen.kPenTest;

import java.io.File;

/**
 * 听写比赛的汉字手写板
 */
public class TxMatchWriteView extends View
{
    public Paint      mPaint;
    /**
     * Offscreen bitmap that keeps every stroke drawn; it is created in draw() at the view's size,
     * and mCanvas draws into it.
     */
    private Bitmap    mBitmap;
    private Canvas    mCanvas;
    private Path      mpath;
    private Paint     mBitmapPaint;

    /**
     * Capacity in points; points holds two shorts per point, so 1024 points take 2048 entries.
     */
    private static final int    POINT_MAX           = 1024;

    /**
     * Interleaved x,y pairs; countPoint counts pairs, so the recognizer is given countPoint*2
     * shorts. A stroke end is marked by (-1,0) and the end of input by (-1,-1).
     */
    private short[]             points;
    private int                 countPoint;
    private kPenTest            pen;

    /**
     * Directory under the external storage root; joined with RESOURCEFILENAME into the path passed
     * to KpenInit.
     */
    private final static String RESOURCEFILEPATH    = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".kPenTest";
    private final static String RESOURCEFILENAME    = "kpenirs.irs";

    /**
     * End point of the previous drawn segment; drawPoints starts its path here.
     */
    private float               lastX;
    private float               lastY;
    /**
     * Bounding box of the segments drawn by the last drawPoints call, widened by 5 px on each
     * side.
     */
    private Rect                rDst;
    /**
     * Passed as the last argument of KpenRecognize; set to 127 in the constructor.
     */
    private int                 range;

    private Word                word;                                                                                                                                                   //听写比赛中的汉字

    private OnDiscernOrSubmitListener discernOrSubmitListener;

    public TxMatchWriteView(Context context)
    {
        this(context, null);
    }

    public TxMatchWriteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Width 20 with round caps and joins, so the many short segments drawn per move join into
        // one smooth line.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);                             //去掉锯齿
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);

        mBitmapPaint = new Paint();
        countPoint = 0;
        //创建轨迹点数组
        points = new short[POINT_MAX << 1];
        rDst = new Rect();
        mpath = new Path();

        //汉字识别的初始化
        byte[] resourcePath = new byte[256];
        String resourceFile = RESOURCEFILEPATH + File.separator + RESOURCEFILENAME;
        // KpenInit takes a zero-terminated byte buffer, so the path is copied one char per byte;
        // the cast keeps only the low 8 bits of each char.
        for (int i = 0; i < resourceFile.length(); i++)
        {
            resourcePath[i] = (byte) resourceFile.charAt(i);
        }
        // Terminating zero written right after the last copied byte.
        resourcePath[resourceFile.length()] = (byte) 0;

        //创建kPenTest对象
        pen = new kPenTest();
        System.out.print("kpen init");
        //汉字识别资源初始化
        if (pen.KpenInit(resourcePath) < 0)
        {
            // A negative KpenInit result is treated as a missing resource file: a cancelable
            // dialog names the path, and construction still completes.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("kpen dict not find");
            builder.setMessage(resourceFile + " can not be found!");
            builder.setCancelable(true);
            builder.create().show();
        }

        range = 127;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        // The bitmap is made on the first draw, when getWidth and getHeight are known; drawPoints
        // draws into mCanvas, so it relies on this having run once.
        if (mBitmap == null)
        {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            //设置我们的手写画板背景为白色
            mCanvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Coordinates are truncated to int here; pushPoint later narrows them to short.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // When a listener is set, the last stored pair is the (-1,-1) that discern()
                // appended on the previous lift. Dropping it leaves only the (-1,0) stroke
                // separator before the new stroke.
                removeLastPoint();
                lastX = event.getX();
                // lastY sits one pixel above the touch, so the first segment, from (lastX,lastY)
                // to (x,y), is one pixel long rather than empty.
                lastY = event.getY() - 1;
                pushPoint(x, y);
                drawPoints(event, x, y);
                break;
            // Every action other than down and up, mostly moves, stores the current point and
            // draws on from the previous end.
            default:
                pushPoint(x, y);
                drawPoints(event, x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                pushPoint(x, y);
                pushPoint(-1, 0); //结束添加一个点，用来做分隔；
                drawPoints(event, x, y);
                // Recognition runs on each lift only when a listener is set.
                if (discernOrSubmitListener != null)
                {
                    String result = discern();  //在书写结束之后，对手写识别出来的文字做一个回调
                    discernOrSubmitListener.onDiscern(result);
                }
                break;
        }
        return true;
    }

    /**
     * Draws this event's batched historical samples and then its current point as segments
     * starting at lastX/lastY; the historical samples are drawn but never stored in points. Each
     * sample is averaged with the previous drawn point, e.g. previous (100,100) and sample
     * (110,120) give (105,110). An averaged point whose x or y equals the previous one is skipped.
     */
    private void drawPoints(MotionEvent event, int x, int y)
    {
        int x1;
        int y1;
        x1 = (int) lastX;
        y1 = (int) lastY;
        rDst.left = x1;
        rDst.right = x1;
        rDst.top = y1;
        rDst.bottom = y1;
        int n = event.getHistorySize();
        for (int i = 0; i < n; i++)
        {
            int x0 = (int) event.getHistoricalX(i);
            int y0 = (int) event.getHistoricalY(i);
            x0 += x1;
            x0 >>= 1;
            y0 += y1;
            y0 >>= 1;
            if (x0 == x1 || y0 == y1)
                continue;
            mpath.moveTo(x1, y1);
            mpath.lineTo(x0, y0);
            x1 = x0;
            y1 = y0;
            if (x1 < rDst.left)
                rDst.left = x1;
            if (x1 > rDst.right)
                rDst.right = x1;
            if (y1 < rDst.top)
                rDst.top = y1;
            if (y1 > rDst.bottom)
                rDst.bottom = y1;
        }
        // The last segment goes to the event's own point unaveraged, so the line ends under the
        // finger.
        mpath.moveTo(x1, y1);
        mpath.lineTo(x, y);
        if (x < rDst.left)
            rDst.left = x;
        if (x > rDst.right)
            rDst.right = x;
        if (y < rDst.top)
            rDst.top = y;
        if (y > rDst.bottom)
            rDst.bottom = y;

        // The path is drawn onto the bitmap and then reset, so the next call does not draw these
        // segments again.
        mCanvas.drawPath(mpath, mPaint);
        mpath.reset();

        rDst.left -= 5;
        rDst.top -= 5;
        rDst.right += 5;
        rDst.bottom += 5;
        // Invalidates the whole view; draw() then copies the updated bitmap to the screen.
        invalidate();
    }

    /**
     * Appends one pair at index countPoint*2. Once 1024 pairs are stored, further points, end
     * markers included, are dropped.
     */
    private void pushPoint(int x, int y)
    {
        int i = countPoint;
        int j = i << 1;
        if (j < points.length)
        {
            points[j++] = (short) x;
            points[j] = (short) y;
            i++;
            countPoint = i;
        }
    }

    /**
     * Discards the last pair by decrementing countPoint and does nothing on an empty buffer. It
     * zeroes the slot just after that pair; the pair itself stays in the array until the next push
     * overwrites it.
     */
    private void removeLastPoint()
    {
        int i = countPoint;
        if (i == 0)
            return;
        int j = i << 1;
        if (j < 0)
            return;
        if ((j + 1) < points.length)
        {
            points[j++] = 0;
            points[j] = 0;
        }
        i--;
        countPoint = i;
    }

    /**
     * 只做一次汉字识别,并且输出结果,在笔抬起的时候调用
     */
    public String discern()
    {
        // Appends the (-1,-1) end marker; the next ACTION_DOWN removes it through removeLastPoint.
        pushPoint(-1, -1);
        //进行汉字识别
        char[] candidates = new char[64];
        char[] auxBuff = new char[64];
        // Recognition reads countPoint*2 shorts, markers included, and writes the candidates into
        // a 64-char array.
        int errorCode = pen.KpenRecognize(points, countPoint * 2, candidates, auxBuff, 15, range);
        // A positive result is the number of chars written to candidates and only the first is
        // returned; zero or negative is logged and gives null.
        if (errorCode > 0)
        {
            candidates[errorCode] = (char) 0;
            String result = new String(candidates);
            result = result.substring(0, 1);
            return result;
        } else
        {
            // The failure and its code go to the exception collector; null is returned, so
            // onDiscern receives null.
            ExcCollectUtil.collect(getContext(), TxMatchWriteView.class, "听写比赛的汉字评判核心异常：errorCode = " + errorCode);
        }
        return null;
    }

    /**
     * 显示识别结果，并根据结果的对错给出赋上相应的分值,在完成书写的时候调用
     */
    public void submit()
    {
        //进行识别
        pushPoint(-1, -1);
        // With the marker just pushed, a count of 1 means no strokes were stored, so the board is
        // blank. In that case the listener gets onError(1001) and the buffer is emptied without
        // recognition.
        if (countPoint == 1)
        {
            Log.i("cwz", "空白");
            if (discernOrSubmitListener != null)
            {
                discernOrSubmitListener.onError(1001);
            }
            countPoint = 0;
            return;
        }

        char[] candidates = new char[64];
        char[] auxBuff = new char[64];
        int errorCode = pen.KpenRecognize(points, countPoint * 2, candidates, auxBuff, 15, range);
        // Without a listener the recognition result is not reported.
        if (discernOrSubmitListener != null)
        {
            if (errorCode > 0)
            {
                candidates[errorCode] = (char) 0;
                String result = new String(candidates);
                result = result.substring(0, 1);
                // The answer counts as correct only when a Word is set and its name equals the
                // first candidate exactly; a null word counts as wrong.
                if (word != null && word.getName().equals(result))
                {
                    Log.i("cwz", "正确");
                    discernOrSubmitListener.onCorrect();
                } else
                {
                    Log.i("cwz", "错误");
                    discernOrSubmitListener.onWrong();
                }
            } else
            {
                Log.i("cwz", "异常");
                // Recognizer failures pass on its nonpositive code, which keeps them apart from
                // 1001 for a blank board.
                discernOrSubmitListener.onError(errorCode);
                ExcCollectUtil.collect(getContext(), TxMatchWriteView.class, "听写比赛的汉字评判核心异常：errorCode = " + errorCode);
            }
        }
    }

    /**
     * 清除画板
     */
    public final void clean()
    {
        // Empties the point buffer and paints the bitmap white while keeping it. mCanvas is null
        // until the first draw, hence the check.
        countPoint = 0;
        if (mCanvas != null)
        {
            //设置我们的手写画板背景为白色
            mCanvas.drawColor(Color.WHITE);
        }
        invalidate(0, 0, getWidth(), getHeight());
    }

    public Word getWord()
    {
        return word;
    }

    public void setWord(Word word)
    {
        this.word = word;
    }

    public void setDiscernOrSubmitListener(OnDiscernOrSubmitListener listener)
    {
        this.discernOrSubmitListener = listener;
    }

    /**
     * Calls KpenUnInit on the recognizer set up by KpenInit in the constructor.
     */
    public void onDestroy()
    {
        pen.KpenUnInit();
    }

    /**
     * onDiscern fires after each finger lift, with the first candidate or null. onCorrect, onWrong
     * and onError come from submit(), where onError gets 1001 for a blank board or the
     * recognizer's nonpositive code.
     */
    public interface OnDiscernOrSubmitListener
    {
        void onDiscern(String discernResult);

        void onCorrect();

        void onWrong();

        void onError(int error);
    }
}
