/*
 * Base for RecyclerView adapters whose rows report taps as a position plus a view type. The
 * adapter holds one item-click listener and hands it to each holder during binding. Each holder
 * registers itself as its row view's click handler and forwards taps to whatever listener it has
 * been given.
 */
package com.obnonia.primeschool.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerViewAdapter基类
 */
public abstract class BaseRecyclerViewAdapter<T extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder>
        extends RecyclerView.Adapter<T> {

    private OnRecyclerViewItemClickListener onClickListener;

    public void setOnItemClickListener(final OnRecyclerViewItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Subclasses that override this must call super, or their holders never receive the listener.
     * A holder keeps the first listener it is given, so a later setOnItemClickListener call
     * reaches only holders that had none.
     */
    @Override
    public void onBindViewHolder(final T holder, final int position) {
        if (onClickListener != null) {
            if (holder.getOnClickListener() == null) {
                holder.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * RecyclerView子项点击事件
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * @param position 位置
         * @param viewType viewType
         */
        void onClickItem(int position, int viewType);
    }

    /**
     * 实现类继承的ViewHolder需声明在此包中
     */
    abstract static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnRecyclerViewItemClickListener onClickListener;

        BaseRecyclerViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (onClickListener != null) {
                // Uses the position as currently laid out.
                onClickListener.onClickItem(getLayoutPosition(), getItemViewType());
            }
        }

        OnRecyclerViewItemClickListener getOnClickListener() {
            return onClickListener;
        }

        void setOnClickListener(final OnRecyclerViewItemClickListener listener) {
            this.onClickListener = listener;
        }
    }

}
