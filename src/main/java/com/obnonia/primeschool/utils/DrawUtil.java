/*
 * Converts between dp, sp and pixels using one static density that stays 1.0 until setDensity
 * runs. At density 2.0, dip2px(10.3) rounds 21.1 down to 21, while sp2px truncates without the 0.5
 * added.
 */
package com.obnonia.primeschool.utils;

public class DrawUtil {
    public static float sDensity = 1.0f;

    public static int dip2px(float f) {
        return (int) ((sDensity * f) + 0.5f);
    }

    public static int px2dip(float f) {
        return (int) ((f / sDensity) + 0.5f);
    }

    public static void setDensity(float f) {
        sDensity = f;
    }

    public static int sp2px(float sp) {
        return (int) (DrawUtil.sDensity * sp); // 计算 sp 的像素值
    }
}
