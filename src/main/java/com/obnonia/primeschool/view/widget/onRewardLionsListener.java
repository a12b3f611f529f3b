/*
 * Declares a one-method callback, drawLions, taking an int lionNum.
 */
package com.obnonia.primeschool.view.widget;

public interface onRewardLionsListener {
    void drawLions(int lionNum);
}
