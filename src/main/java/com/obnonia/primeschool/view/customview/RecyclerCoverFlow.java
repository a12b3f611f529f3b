/*
 * RecyclerView that installs its own CoverFlowLayoutManger at construction and forwards
 * item-selection listeners to it.
 */
package com.obnonia.primeschool.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import recycler.coverflow.CoverFlowLayoutManger;

/**
 * 画廊式的 RecyclerView：由 CoverFlowLayoutManger 布局，居中一项，两侧缩小
 */
public class RecyclerCoverFlow extends RecyclerView {

    /**
     * Set once in the constructor. If another layout manager is set later,
     * setOnItemSelectedListener would still attach to this instance, which is then no longer in
     * use.
     */
    private final CoverFlowLayoutManger layoutManger = new CoverFlowLayoutManger();

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(layoutManger);
    }

    /**
     * 居中的一项变化（滑动停下或 scrollToPosition 之后）时回调
     */
    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected listener) {
        layoutManger.setOnSelectedListener(listener);
    }
}
