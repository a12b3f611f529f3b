/*
 * Turns a ListView into a seven-row picker wheel. The constructor registers this object as the
 * list's scroll listener. onScroll restyles each visible row by alpha, X rotation and Y shift,
 * based on its distance from the middle row and how far the top row is scrolled off. When
 * scrolling stops, onScrollStateChanged nudges the list until the top row is flush, then reports
 * the middle row's adapter item. Every non-idle state reports onScroll to the callback.
 */
package com.obnonia.primeschool.view.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnonia.primeschool.R;

/**
 * 滚轮ListView的滑动监听
 */
public class WheelScrollListener implements AbsListView.OnScrollListener {

    private final WheelSelectCallback callback;

    private final ListView wheelLv;
    /**
     * Seven rows, so the middle row is index displayCount/2 = 3 from the first visible one.
     */
    private static final int displayCount = 7;

    public WheelScrollListener(ListView listView, WheelSelectCallback callback) {
        this.wheelLv = listView;
        this.callback = callback;

        listView.setOnScrollListener(this);
    }

    public interface WheelSelectCallback{
        void onSelect(Object obj);
        void onScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        View childView = wheelLv.getChildAt(0);
        if (childView == null){
            return;
        }
        float offsetY = childView.getY();
        float childHeight = childView.getHeight();
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
//            滚动停止后回弹对齐
            if(childView!=null){
                // Offsets of 7 px or more move in fixed 7 px steps toward the nearer row edge, and
                // smaller offsets are closed exactly. Only at an offset of exactly 0 is the item
                // at first visible + 3 sent to onSelect.
                if(offsetY!=0&&Math.abs(offsetY)>=7){
                    // offsetY is negative while the top row is partly hidden; above minus half its
                    // height means less than half is hidden, so the list scrolls back to reveal
                    // it.
                    if(offsetY>-childHeight / 2){
                        wheelLv.smoothScrollBy( -7, 1);
                    }else {
                        wheelLv.smoothScrollBy( 7, 1);
                    }
                } else if (offsetY!=0){
                    // With a row height of 100, an offset of -30 scrolls by -30, and an offset of
                    // -70 scrolls by 30 to bring the next row flush.
                    if(offsetY>-childHeight / 2){
                        wheelLv.smoothScrollBy( (int) offsetY, 1);
                    }else {
                        wheelLv.smoothScrollBy( (int) ( childHeight+offsetY), 1);
                    }
                }else{
//                    记录当前选中的item
                    callback.onSelect(wheelLv.getAdapter().getItem(wheelLv.getFirstVisiblePosition()+(displayCount/2)));
                }
            }

        }else{
            // Touch scrolling and flinging both count as non-idle here.
            callback.onScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View childView = wheelLv.getChildAt(0);
        if (childView == null){
            return;
        }
        float offsetY = childView.getY();
        float childHeight = childView.getHeight();
        // The fraction of the top row scrolled off, from 0 to 1; getY -25 with height 100 gives
        // 0.25.
        float hiddenFraction = -offsetY/childHeight;
//取当前显示范围
        for(int i=0;i<=displayCount;i++){
            changeDisplay(firstVisibleItem,i,childHeight, hiddenFraction);
        }
    }

    private void changeDisplay(int firstVisibleItem,int i,float childHeight, float hiddenFraction ){

        View childView = wheelLv.getChildAt(i);
        if (childView == null){
            return;
        }
        // Every row layout must contain llyt_wheel_item.
        LinearLayout itemLayout=childView.findViewById(R.id.llyt_wheel_item);
        // Rows 0 to 3 brighten toward the middle: with a fraction of 0, row 0 gets 0.25 and row 3
        // gets 1.0. Rows 4 to 7 fade: row 4 gets 0.75.
        if(i<=displayCount/2) {
            itemLayout.setAlpha((i+1 - hiddenFraction)*0.25f);
        }else{
            itemLayout.setAlpha((displayCount-i+hiddenFraction)*0.25f);
        }


        // 11.25 degrees and 12% of the row height per row from the middle, changing sign across
        // it: row 0 gets 33.75, row 3 gets 0 and row 6 gets -33.75.
        itemLayout.setRotationX(11.25f*((displayCount/2)- i+(hiddenFraction)));
        itemLayout.setTranslationY(childHeight*0.12f*((displayCount/2)- i+(hiddenFraction)));

    }

}
