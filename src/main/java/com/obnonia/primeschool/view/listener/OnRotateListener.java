package com.obnonia.primeschool.view.listener;

/**
 * Called in both cases; isRotate false means no flip is needed.
 */
public interface OnRotateListener {
    /**
     * 翻转
     * @param isRotate 是否需要翻转
     */
    void onRotate(boolean isRotate);
}
