/*
 * Runs a pair-matching game on a RecyclerView grid. The player taps two cells, and they clear when
 * the first cell's match string equals the second cell's item string. The adapter itself is every
 * cell's click listener: the first valid tap is remembered in firstClickItem, and the second
 * triggers checkAnswer, which marks the pair, reports through OnGetResultListener and clears the
 * selection. surplusItemCount tracks the uncleared cells so a finish callback can fire, and reSet
 * restores both pieces of state for a new round.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.DisappearItem;

import java.util.List;

/**
 * 连连看游戏(消消乐)适配器
 */
public class DisappearGameAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final Context context;
    private final List<DisappearItem> itemList;
    /**
     * Starts at the item count and drops by two for each successful pair. Example: twelve items
     * reach zero after six matches.
     */
    private int surplusItemCount;
    private OnGetResultListener getResultListener;
    private DisappearGameViewHolder firstClickItem;

    public DisappearGameAdapter(final Context context, final List<DisappearItem> itemList) {
        this.context = context;
        this.itemList = itemList;
        surplusItemCount = itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_disappear_game, parent, false);
        // Each holder stores itself in its item view's tag, which onClick reads back to find the
        // tapped cell.
        itemView.setOnClickListener(this);
        return new DisappearGameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DisappearGameViewHolder disappearGameViewHolder = (DisappearGameViewHolder) holder;
        disappearGameViewHolder.setItem(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onClick(final View v) {
        DisappearGameViewHolder viewHolder = (DisappearGameViewHolder) v.getTag();
        // A cell whose holder has no item also cancels any pending first tap.
        if (viewHolder == null || viewHolder.getItem() == null) {
            firstClickItem = null;
            //无内容的子项不处理点击
            return;
        }
        // Shows the selection highlight and hides any error mark left from an earlier miss.
        viewHolder.selectIv.setAlpha(1f);
        viewHolder.errorIv.setAlpha(0f);
        if (firstClickItem == null) {
            firstClickItem = viewHolder;
        } else {
            checkAnswer(viewHolder);
        }
    }

    //判断是否消除
    private void checkAnswer(final DisappearGameViewHolder viewHolder) {
        // The test is one-directional: it compares the first cell's getMatchesStr with the second
        // cell's getItemStr, so the tap order matters.
        if (firstClickItem.getItem().getMatchesStr().equals(viewHolder.getItem().getItemStr())) {
            //匹配成功
            firstClickItem.itemView.setClickable(false);
            // Together with the line above, this stops both matched cells from taking taps, so
            // they cannot be picked again.
            viewHolder.itemView.setClickable(false);
            surplusItemCount = surplusItemCount - 2;
            if (getResultListener != null) {
                getResultListener.onSucceed(firstClickItem.itemView, viewHolder.itemView);
                // The finish check sits inside the listener check, so with no listener set the
                // count still drops but nothing is reported.
                if (surplusItemCount == 0) {
                    getResultListener.onFinish();
                }
            }
        } else {
            //匹配失败
            firstClickItem.selectIv.setAlpha(0f);
            firstClickItem.errorIv.setAlpha(1f);
            viewHolder.selectIv.setAlpha(0f);
            viewHolder.errorIv.setAlpha(1f);
            if (getResultListener != null) {
                getResultListener.onFailure(firstClickItem.itemView, viewHolder.itemView);
            }
        }
        // Cleared after both outcomes, so the next tap starts a new pair.
        firstClickItem = null;
    }

    public void setGetResultListener(final OnGetResultListener listener) {
        this.getResultListener = listener;
    }

    /**
     * 游戏重新开始
     */
    public void reSet() {
        // Does not rebind any cells; their visual state is reset by setItem when they are bound
        // again.
        firstClickItem = null;
        surplusItemCount = itemList.size();
    }

    public class DisappearGameViewHolder extends RecyclerView.ViewHolder {
        public TextView itemTv;
        public ImageView selectIv;
        public ImageView errorIv;
        private DisappearItem item;

        public DisappearGameViewHolder(final View itemView) {
            super(itemView);
            itemTv = itemView.findViewById(R.id.tv_disappear_game_item);
            selectIv = itemView.findViewById(R.id.iv_disappear_game_item_select_bg);
            errorIv = itemView.findViewById(R.id.iv_disappear_game_item_error_bg);
            itemView.setTag(this);
        }


        public DisappearItem getItem() {
            return item;
        }

        public void setItem(final DisappearItem item) {
            this.item = item;
            // A "#" in an item string is shown as a comma.
            itemTv.setText(item.getItemStr().replace("#", ","));
            if (item.getItemStr().length() <= 1) {
                itemTv.setTypeface(KsenseApp.mKaiTiTypeface);
            } else {
                itemTv.setTypeface(KsenseApp.mPinyinTypeface);
            }
            // Resets alpha, clickability and both marks because a recycled holder may come from a
            // cleared or wrongly chosen cell.
            itemView.setAlpha(1f);
            itemView.setClickable(true);
            selectIv.setAlpha(0f);
            errorIv.setAlpha(0f);
        }
    }

    public interface OnGetResultListener {
        /**
         * 用户回答正确
         *
         * @param firstView  第一次选择的View
         * @param secondView 第二次选择的View
         */
        void onSucceed(View firstView, View secondView);

        /**
         * 用户回答错误
         *
         * @param firstView  第一次选择的View
         * @param secondView 第二次选择的View
         */
        void onFailure(View firstView, View secondView);

        /**
         * 本次游戏结束
         */
        void onFinish();
    }
}
