/*
 * Keeps three bitmaps of one size and config (head, tail and mask) in public static fields, so any
 * class can read them without holding the instance. The first getInstance call creates all three.
 * recycleBitmaps frees them and clears the instance, and the next getInstance then allocates fresh
 * bitmaps at whatever size it is given.
 */
package com.obnonia.primeschool.utils;

import android.graphics.Bitmap;

//单例模式，持有头、尾和遮罩层三个同尺寸的 Bitmap
public class BitmapUtil {

    private static BitmapUtil instance = null;
    public static Bitmap mBitmapHead = null;
    public static Bitmap mBitmapTail = null;
    //遮罩层
    public static Bitmap mMaskBitmap = null;

    private BitmapUtil(int width, int height, Bitmap.Config config) {
        mBitmapHead = Bitmap.createBitmap(width, height, config);
        mBitmapTail = Bitmap.createBitmap(width, height, config);
        mMaskBitmap = Bitmap.createBitmap(width, height, config);
    }

    /**
     * 创建实例对象
     *
     * @param width  画布宽度
     * @param height 画布高度
     */
    public static BitmapUtil getInstance(int width, int height, Bitmap.Config config) {
        // Once an instance exists the arguments are ignored, so a later call with a different
        // width or height still gets the bitmaps sized by the first call.
        if (instance == null) {
            instance = new BitmapUtil(width, height, config);
        }
        return instance;
    }

    //回收并置为 null
    public static void recycleBitmaps() {
        if (mBitmapHead != null && !mBitmapHead.isRecycled()) {
            mBitmapHead.recycle();
            mBitmapHead = null;
        }
        if (mBitmapTail != null && !mBitmapTail.isRecycled()) {
            mBitmapTail.recycle();
            mBitmapTail = null;
        }
        if(mMaskBitmap != null && !mMaskBitmap.isRecycled()){
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        instance = null;
        System.gc();
    }
}
