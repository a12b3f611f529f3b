/*
 * 本地替身（local stand-in）：外部库 recycler.coverflow 的 CoverFlowLayoutManger，这里没有仓库提供，
 * 按首页的调用自己写成。横向画廊布局：居中一项，两侧逐项缩小叠在后面，停下时吸附到最近一项，
 * 并通过 OnSelected 报告居中的位置。
 */
package recycler.coverflow;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 画廊式 LayoutManager。offset 是横向滚动量：offset = position * interval 时该项正好居中。
 */
public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {

    /** 相邻两项中心的距离占一项宽度的比例（小于 1 时两侧的项叠在一起） */
    private static final float INTERVAL_RATIO = 0.6f;
    /** 离中心每远一格缩小的比例 */
    private static final float SCALE_STEP = 0.2f;
    private static final float MIN_SCALE = 0.6f;

    private int offset;
    private int itemWidth;
    private int itemHeight;
    private int interval;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private boolean reportAfterLayout;
    private RecyclerView recyclerView;
    private OnSelected onSelected;

    /**
     * 居中项变化的回调
     */
    public interface OnSelected {
        void onItemSelected(int position);
    }

    public void setOnSelectedListener(OnSelected listener) {
        this.onSelected = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (interval == 0) {
            // 各项一样大，量第一项即可
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            interval = Math.max(1, (int) (itemWidth * INTERVAL_RATIO));
            recycler.recycleView(first);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * interval;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = clamp(offset, state.getItemCount());
        layoutItems(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (reportAfterLayout && interval > 0 && state.getItemCount() > 0) {
            reportAfterLayout = false;
            final int position = Math.round(offset / (float) interval);
            // 布局过程中不改别的控件，放到下一帧再回调
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        report(position);
                    }
                });
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (interval == 0 || getChildCount() == 0) {
            return 0;
        }
        int target = clamp(offset + dx, state.getItemCount());
        int consumed = target - offset;
        offset = target;
        layoutItems(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (interval == 0) {
            pendingPosition = position;
        } else {
            offset = position * interval;
        }
        reportAfterLayout = true;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        if (position >= 0 && position < state.getItemCount() && interval > 0) {
            view.smoothScrollBy(position * interval - offset, 0);
        }
    }

    /**
     * 停下时吸附到最近的一项；已经对齐就报告居中的位置
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || interval == 0 || recyclerView == null
                || getItemCount() == 0) {
            return;
        }
        int position = Math.round(offset / (float) interval);
        int dx = position * interval - offset;
        if (dx != 0) {
            recyclerView.smoothScrollBy(dx, 0);
        } else {
            report(position);
        }
    }

    private void report(int position) {
        if (onSelected != null) {
            onSelected.onItemSelected(position);
        }
    }

    private int clamp(int value, int itemCount) {
        return Math.max(0, Math.min(value, (itemCount - 1) * interval));
    }

    /**
     * 按 offset 摆放看得见的项：离中心远的先加，居中的最后加，画在最上面
     */
    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centreX = getPaddingLeft() + width / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        float centre = offset / (float) interval;
        float span = (width / 2f + itemWidth) / interval + 1;
        int first = Math.max(0, (int) Math.floor(centre - span));
        int last = Math.min(count - 1, (int) Math.ceil(centre + span));

        List<Integer> order = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            order.add(i);
        }
        final float c = centre;
        Collections.sort(order, (a, b) -> Float.compare(Math.abs(b - c), Math.abs(a - c)));

        for (int position : order) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left = centreX + position * interval - offset - itemWidth / 2;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position - centre) * SCALE_STEP);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }

        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            removeAndRecycleView(scrap.get(i).itemView, recycler);
        }
    }
}
