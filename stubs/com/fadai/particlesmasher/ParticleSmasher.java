/*
 * Shrinks and fades a view over DURATION ms in place of the library's particle burst; reShowView
 * cancels that animation, so its end action does not hide the view afterwards.
 */
package com.fadai.particlesmasher;

import android.app.Activity;
import android.view.View;

/**
 * Local stand-in for the particle-smash view library (not served by any registry here), with only
 * the members the app calls. It draws no particles: {@link SmashAnimator#start()} hides the view
 * with a short shrink-and-fade animation and {@link #reShowView(View)} brings it back.
 */
public class ParticleSmasher {

    /** 动画时长（毫秒） */
    public static final long DURATION = 300;

    private final Activity activity;

    public ParticleSmasher(Activity activity) {
        this.activity = activity;
    }

    /**
     * 为要消除的 view 准备动画，调用 start() 开始
     */
    public SmashAnimator with(View view) {
        return new SmashAnimator(view);
    }

    /**
     * 取消未完成的动画，把 view 恢复为原大小、不透明并显示
     */
    public void reShowView(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    public class SmashAnimator {
        private final View view;
        private int style;

        SmashAnimator(View view) {
            this.view = view;
        }

        /**
         * 动画样式；本替代实现只有一种缩小淡出，样式只记录不区分
         */
        public SmashAnimator setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * 缩小并淡出，结束后把仍可见的 view 设为 INVISIBLE（取消则不隐藏）
         */
        public void start() {
            view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing() && view.getVisibility() == View.VISIBLE) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    }).start();
        }
    }
}
