/*
 * Text view that reacts to taps with colour. Pressing turns the text blue, and lifting shows green
 * or red depending on setIsRightAnswer. colorChangeRunnable is then posted on the view and, every
 * 25 ms, fades the text from red back to black. Setting new text resets the colour to black at
 * once.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击后根据对错改变颜色的汉字
 */
public class TyrzTextView extends TextView
{
    /**
     * Opaque ARGB colours; black is also the base the fade ORs its red channel into.
     */
    private static final  int     initColor   = 0xff000000;
    private static final  int     pressColor  = 0xff0000cc;
    private static final  int     rightColor  = 0xff00cc00;
    private static final  int     wrongColor  = 0xffcc0000;

    /**
     * Chosen by setIsRightAnswer; the default false shows the wrong colour.
     */
    boolean isRight   = false;

    /**
     * Fades the text from red to black over 2000 ms in 25 ms steps; red is fadeTimeLeft*204/2000 in
     * bits 16-23, e.g. fadeTimeLeft 1000 gives 102, colour 0xff660000.
     */
    private final Runnable colorChangeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            fadeTimeLeft -= 25;
            if (fadeTimeLeft > 0)
            {
                int red = (int) (fadeTimeLeft * 204 / 2000f) << 16;
                setTextColor(red | initColor);
                // Reposts itself every 25 ms until fadeTimeLeft reaches 0, which is 80 steps from
                // 2000, and the last step sets plain black.
                postDelayed(this, 25);
            } else
                setTextColor(initColor);
        }
    };

    /**
     * Milliseconds left in the fade; reset to 2000 on each ACTION_UP.
     */
    private int fadeTimeLeft = 2000;

    public TyrzTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTextColor(initColor);
    }

    /**
     * 设置是正确答案还是错误答案
     */
    public void setIsRightAnswer(boolean isRight)
    {
        this.isRight = isRight;
    }

    /**
     * 文字变化后，颜色还原
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        setTextColor(initColor);
        super.setText(text, type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                setTextColor(pressColor);  //按下时颜色变蓝
                break;
            case MotionEvent.ACTION_CANCEL:
                setTextColor(initColor);  //移出有效区域就恢复黑色
                break;
            case MotionEvent.ACTION_UP:
                // The pending fade is removed and the time reset first, so a second tap restarts
                // one full-length fade instead of running two at once.
                removeCallbacks(colorChangeRunnable);
                fadeTimeLeft = 2000;
                setTextColor(isRight ? rightColor : wrongColor);
                post(colorChangeRunnable); //显示对错颜色后逐渐恢复黑色
                break;
        }
        return super.onTouchEvent(event);   //处理(如点击事件 MOVE 事件 )
    }
}
