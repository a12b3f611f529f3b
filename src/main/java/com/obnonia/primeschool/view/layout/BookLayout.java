/*
 * Shows two pages of a word list side by side and animates a page turn in either direction. The
 * layout must contain PageLayout children with ids leftview and rightview, and setContentWordList
 * must be called after inflation so both pages hold the word at the current index. btnPageDown
 * starts a turn: the current page images are drawn into three shared bitmaps through their
 * canvases, a delayed runnable moves the children to the neighbouring word, and a background
 * thread steps degrees between 0 and 180 with postInvalidate. draw() maps the right bitmap onto a
 * quadrilateral computed from degrees, adds a shadow strip, and when the thread ends wordIndex
 * moves by one and the listener is told.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.BitmapUtil;
import com.obnonia.primeschool.utils.MusicUtils;

import java.util.List;

public class BookLayout extends LinearLayout {

    /**
     * direction holds LEFT_TO_RIGHT (wordIndex goes down by one) or RIGHT_TO_LEFT (up by one)
     * while a turn runs, and -1 otherwise, so draw() skips the page image when it is not positive.
     */
    public static final int LEFT_TO_RIGHT = 1;
    public static final int RIGHT_TO_LEFT = 2;
    /**
     * Pixels the turning edge bulges above and below the page; the offset is this value times
     * sin(degrees), so it peaks at 30 when degrees is 90.
     */
    private static final int PAGE_CORNER_HEIGHT = 30;
    private final Object mLocks = new Object();
    /**
     * False from the start of a button turn until the animation thread ends, and btnPageDown
     * ignores clicks meanwhile.
     */
    public boolean btnClickable = true;
    private PageLayout leftPage;
    private PageLayout rightPage;
    private List<Word> wordList;
    private int wordIndex; // 当前选中的列表位置（左边页）
    private int bookid;
    private int lessonid;
    /**
     * Size of one page, taken from the left child; bmWidth is also the x of the spine between the
     * two pages.
     */
    private float bmWidth, bmHeight;
    private Bitmap pageBitmapHead; // 前半部分的Bitmap
    private Bitmap pageBitmapTail; // 后半部分的Bitmap
    private Bitmap maskBitmap; // 背面的Bitmap

    private final Canvas headCanvas = new Canvas();
    private final Canvas tailCanvas = new Canvas();
    private final Canvas maskCanvas = new Canvas();

    private final Matrix matrix = new Matrix();
    private final Paint bmPaint = new Paint();

    //正反面贴图bp的四个顶点的数组
    private final float[] src = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private final float[] dst = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Turn angle from 0 to 180. Below 90 the front face is mapped, and from 90 on the back face is
     * mapped.
     */
    private float degrees = 0;
    private int direction = -1;
    private boolean noInit = true;
    private boolean isDraging = false;
    private boolean isFling; // 抬起后在翻页中
    //阴影画笔
    private final Path mShadowPath = new Path();
    private final Paint mShadowPaint = new Paint();
    private OnBookPageChangeListener changeListener;

    public BookLayout(Context context) {
        this(context, null);
    }

    public BookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        bmPaint.setAntiAlias(true);
        bmPaint.setDither(true);

        // Only the colour is fixed here; frontMapping and backMapping set the alpha on each frame
        // from the angle.
        mShadowPaint.setColor(0x111111);
    }

    /**
     * 设置界面显示单词列表
     */
    public void setContentWordList(List<Word> wordList, int index, int bookid, int lessonid) {
        // index must be within wordList, and both children must already be found by
        // onFinishInflate; both pages start on the same word.
        this.wordList = wordList;
        this.wordIndex = index;
        this.bookid = bookid;
        this.lessonid = lessonid;
        Word word = wordList.get(index);
        leftPage.setMainWord(word, bookid, lessonid);
        rightPage.setMainWord(word, bookid, lessonid);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftPage = findViewById(R.id.leftview);
        rightPage = findViewById(R.id.rightview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the left child has a measured size to copy.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bmWidth = this.leftPage.getMeasuredWidth();
        bmHeight = this.leftPage.getMeasuredHeight();

        // Bitmaps are allocated only on the first measure; later size changes update bmWidth and
        // bmHeight but keep the existing bitmaps.
        if (noInit) {
            initBitmaps();
            noInit = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bmWidth = this.leftPage.getMeasuredWidth();
        bmHeight = this.leftPage.getMeasuredHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The turning page is drawn over the children only while a turn runs.
        if (direction > 0) {
            if (degrees < 90) {
                frontMapping();
            } else {
                backMapping();
            }
            matrix.setPolyToPoly(src, 0, dst, 0, 4); // 根据数组，决定着bp如何进行缩放或非线性变形。
            drawBitmaps(canvas);
        }
    }

    private void drawBitmaps(Canvas canvas) {
        if (maskBitmap.isRecycled()) {
            initBitmaps();
        }
        Bitmap bmp = null;
        // Vertical offset that centres a page-sized bitmap in this layout.
        int margintop = (int) ((getMeasuredHeight() - bmHeight) / 2);

        // For LEFT_TO_RIGHT, the mask holds the right page's snapshot and is drawn at x = bmWidth
        // beneath the turning page; the tail image is used before 90 degrees and the head image
        // after.
        if (direction == LEFT_TO_RIGHT) {
            if (isDraging || isFling) {
                canvas.drawBitmap(maskBitmap, bmWidth, margintop, bmPaint);
            }
            if (degrees < 90) {
                bmp = pageBitmapTail;
            } else {
                bmp = pageBitmapHead;
            }
        } else if (direction == RIGHT_TO_LEFT) {
            // For RIGHT_TO_LEFT, the mask holds the left page's snapshot at x = 0, and the faces
            // swap the other way round.
            if ((isDraging || isFling) && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, 0, margintop, bmPaint);
            }
            if (degrees > 90) {
                bmp = pageBitmapHead;
            } else {
                bmp = pageBitmapTail;
            }
        }
        if (bmp != null) {
            // The page image is warped by the matrix built from src and dst, then the shadow path
            // is painted on top of it.
            canvas.drawBitmap(bmp, this.matrix, this.bmPaint);
            canvas.drawPath(this.mShadowPath, this.mShadowPaint);
        }
    }

    private void initBitmaps() {
        final int w = (int) bmWidth;
        final int h = (int) bmHeight;

        // Entries that are not set here stay 0, giving the left and top edges of the source
        // rectangle.
        src[2] = src[6] = bmWidth;
        src[5] = src[7] = bmHeight;

        // ARGB_4444 is used when the drawing cache quality is low, and ARGB_8888 otherwise.
        Bitmap.Config config = getDrawingCacheQuality() == DRAWING_CACHE_QUALITY_LOW ? Bitmap.Config.ARGB_4444
                : Bitmap.Config.ARGB_8888;
        // The three bitmaps are read from static fields of BitmapUtil after getInstance(w, h,
        // config). Binding the canvases to them lets the pages draw their snapshots straight into
        // the images that draw() uses.
        if (pageBitmapHead == null) { // 初始化位图
            BitmapUtil.getInstance(w, h, config);
            pageBitmapHead = BitmapUtil.mBitmapHead;
            pageBitmapTail = BitmapUtil.mBitmapTail;

            maskBitmap = BitmapUtil.mMaskBitmap;
            headCanvas.setBitmap(pageBitmapHead);
            tailCanvas.setBitmap(pageBitmapTail);
            maskCanvas.setBitmap(maskBitmap);
        }
    }

    private void frontMapping() {
        // Left corners of the front face slide from x = 0 at 0 degrees to the spine at 90, while
        // the right corners stay on the spine. At 30 degrees, sin(-60°) ≈ -0.866, so dst[0] ≈
        // 0.134·bmWidth and the bulge is 30·0.5 = 15.
        float bulge = (PAGE_CORNER_HEIGHT * (float) Math.sin(degrees * Math.PI / 180));

        int margintop = (int) ((getMeasuredHeight() - bmHeight) / 2);
        dst[0] = (float) (bmWidth * 2 * (1 + Math.sin((degrees - 90) * Math.PI / 180)) / 2);
        dst[1] = margintop - bulge;
        dst[2] = bmWidth;
        dst[3] = margintop;
        dst[4] = dst[0];
        dst[5] = bmHeight + margintop + bulge;
        dst[6] = bmWidth;
        dst[7] = bmHeight + margintop;

        // degrees·π/90 is twice the angle in radians, so the shadow strip reaches up to bmWidth/5
        // left of the edge at 45 degrees. There dst[0] ≈ 0.293·bmWidth and k ≈ 0.093·bmWidth. The
        // alpha 90·cos(degrees) fades to 0 at 90.
        double value = (Math.sin(degrees * Math.PI / 90) / 5);
        int k = (int) (dst[0] - (value) * bmWidth);
        mShadowPaint.setAlpha((int) (90 * Math.cos(degrees * Math.PI / 180)));
        // K is k held at no less than 2, so the strip's far edge stays inside the left border.
        int K = k < 2 ? 2 : k; // 防止溢出
        mShadowPath.reset();

        // The path runs from the turning edge's top along the top, with small rounded corners at x
        // = K, down the far edge, and back to the edge's bottom.
        mShadowPath.moveTo(dst[0] + 2, dst[1]);

        mShadowPath.lineTo(K + 4, margintop);
        mShadowPath.quadTo(K + 2, margintop - 2, K, margintop - 4);

        mShadowPath.lineTo(K, dst[7] - 4);
        mShadowPath.quadTo(K + 2, dst[7] - 2, K + 4, dst[7]);

        mShadowPath.lineTo(dst[0] + 2, dst[5]);

        mShadowPath.close();
    }

    /**
     * Mirrors frontMapping for the back face: the left corners stay on the spine, while the right
     * edge dst[2] = bmWidth·(1 + sin(degrees − 90°)) runs from bmWidth at 90 to 2·bmWidth at 180.
     * At 150 degrees, dst[2] ≈ 1.866·bmWidth and the bulge is 15.
     */
    private void backMapping() {
        int margintop = (int) ((getMeasuredHeight() - bmHeight) / 2);
        float bulge = (PAGE_CORNER_HEIGHT * (float) Math.sin(degrees * Math.PI / 180));

        dst[0] = bmWidth;
        dst[1] = margintop;
        dst[2] = (float) (bmWidth * 2 * (1 + (Math.sin((degrees - 90) * Math.PI / 180))) / 2);
        dst[3] = margintop - bulge;
        dst[4] = dst[0];
        dst[5] = margintop + bmHeight;
        dst[6] = dst[2];
        dst[7] = bmHeight + margintop + bulge;

        // k lies right of the turning edge by bmWidth·sin(2·(degrees − 90°))/5; at 135 degrees
        // that gives about 1.707 + 0.2 = 1.907 page widths. The alpha rises from 0 at 90 to 90 at
        // 180.
        double a = Math.sin((degrees - 90) * Math.PI / 90) / 10;
        int k = (int) (dst[2] + (a * 2 * bmWidth));
        mShadowPaint.setAlpha((int) (90 * Math.sin((degrees - 90) * Math.PI / 180)));
        // Caps the strip at the right border of the two pages.
        k = k > bmWidth * 2 ? (int) (bmWidth * 2) : k;
        mShadowPath.reset();

        mShadowPath.moveTo(dst[2] - 3, dst[3]);

        mShadowPath.lineTo(k - 4, margintop);
        mShadowPath.quadTo(k - 2, margintop + 2, k, margintop + 4);

        mShadowPath.lineTo(k, dst[5] - 4);
        mShadowPath.quadTo(k - 2, dst[5] - 2, k - 4, dst[5]);

        mShadowPath.lineTo(dst[2] - 3, dst[7]);

        mShadowPath.close();
    }

    /**
     * 滑动时是否能继续执行翻页效果
     */
    private boolean canTurning() {
        // A left-to-right turn needs a previous word and a right-to-left turn needs a next one;
        // any other direction passes. With 5 words and wordIndex 4, a right-to-left turn is
        // refused.
        return (direction != LEFT_TO_RIGHT || wordIndex > 0)
                && (direction != RIGHT_TO_LEFT || wordIndex < wordList.size() - 1);
    }

    /**
     * 点击翻页
     */
    public void btnPageDown(int direction) {
        // 正在翻页的过程中不可以点击
        if (!btnClickable) {
            return;
        }
        // Set before canTurning, which reads direction, and cleared again when no turn runs.
        this.direction = direction;
        if (!canTurning()) {
            this.direction = -1;
            return;
        }
        // Clicks stay blocked until the animation thread finishes.
        btnClickable = false;

        this.startBtnPageTurning(); // 翻页动画

        MusicUtils.getInstance().play(getContext(), R.raw.changpage);
    }

    /**
     * 按钮点击自动翻页动画
     */
    private void startBtnPageTurning() {
        // Setting isDraging makes drawBitmaps paint the mask snapshot under the turning page.
        this.isDraging = true;
        this.isFling = false;

        // The current pages are captured before invalidate so the first animated frame already has
        // images to map.
        if (direction == LEFT_TO_RIGHT) {
            leftPage.getCurrViewBitmap(tailCanvas); // pageBitmapTail，前半部分
            rightPage.getCurrViewBitmap(maskCanvas); // maskBitmap 背面，后半部分
        } else {
            leftPage.getCurrViewBitmap(maskCanvas); // maskBitmap 背面，后半部分
            rightPage.getCurrViewBitmap(headCanvas); // pageBitmapHead
        }
        this.invalidate();

        // After 50 ms, one child switches to the neighbouring word and the other draws that word
        // into the head or tail bitmap for the far side of the turn. canTurning is checked again
        // with direction and wordIndex as they are when the runnable runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!canTurning()) {
                    return;
                }

                if (direction == LEFT_TO_RIGHT) {
                    Word word = wordList.get(wordIndex - 1);
                    leftPage.updateNextView(word, bookid, lessonid);
                    rightPage.getNextViewBitmap(word, bookid, lessonid, headCanvas);
                } else if (direction == RIGHT_TO_LEFT) {
                    Word word = wordList.get(wordIndex + 1);
                    rightPage.updateNextView(word, bookid, lessonid);
                    leftPage.getNextViewBitmap(word, bookid, lessonid, tailCanvas);
                }
            }
        }, 50);

        // The thread takes 180 steps of one degree with a 5 ms sleep, so a turn lasts at least
        // about 0.9 s; it redraws through postInvalidate because it is off the UI thread.
        // wordIndex changes only after the loop, so the delayed runnable above still sees the old
        // index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLocks) {
                    if (direction == LEFT_TO_RIGHT) {
                        if (wordIndex > 0) {
                            degrees = 0;
                            while (degrees < 180) {
                                degrees += 1;
                                postInvalidate();
                                try {
                                    int sleepTime = 5;
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            wordIndex--;
                        }
                    } else if (direction == RIGHT_TO_LEFT && wordIndex < wordList.size() - 1) {
                        degrees = 180;
                        while (degrees > 0) {
                            degrees -= 1;
                            postInvalidate();
                            try {
                                int sleepTime = 5;
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        wordIndex++;
                    }
                }
                // direction is reset outside the lock, and -1 stops draw() from mapping any page
                // image.
                direction = -1;
                isFling = false;
                postInvalidate();

                if (changeListener != null) {
                    // Posting runs the listener on the UI thread with wordIndex as read when the
                    // runnable executes.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            changeListener.onPageChange(wordIndex);
                        }
                    });
                }

                btnClickable = true;
            }
        }).start();
    }

    /**
     * Holds one listener; a later call replaces it, and null is allowed because it is checked
     * before use.
     */
    public void setOnBookPageChangeListener(OnBookPageChangeListener listener) {
        changeListener = listener;
    }

    /**
     * 翻页事件监听
     * 当切换一页完成后，通知外部列表的索引变化了
     */
    public interface OnBookPageChangeListener {
        /**
         * index is the new wordIndex, which is the position shown on the left page.
         */
        void onPageChange(int index);
    }
}
