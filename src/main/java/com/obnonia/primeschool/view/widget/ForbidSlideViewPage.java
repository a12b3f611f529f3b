/*
 * A ViewPager whose finger swiping can be switched off by one flag. When the flag is false, both
 * touch entry points refuse the event without reaching ViewPager. The pager then neither starts
 * nor follows a drag. Page changes made in code are not affected.
 */
package com.obnonia.primeschool.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以禁止手指滑动翻页的 ViewPager；禁止时仍可用 setCurrentItem 翻页。
 */
public class ForbidSlideViewPage extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setCanScroll(false).
     */
    private boolean canScroll = true;

    public ForbidSlideViewPage(Context context) {
        super(context);
    }

    public ForbidSlideViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so while disabled the pager does not even record the
        // gesture start and children keep receiving touches.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also tells the parent this view did not consume the touch.
        return canScroll && super.onTouchEvent(ev);
    }
}
