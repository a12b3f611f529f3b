/*
 * Lists users in a credit ranking, one row each, in the order of userList. The type passed in is
 * compared against the fragment's month and main constants and selects whether the score column
 * shows monthly or total credit. All per-row work happens in the holder's setPosition. It fills
 * the rank number, name and score, alternates the row background and picks highlight colors for
 * the first three places.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.view.fragment.CreditRankFragment;

import java.util.List;

/**
 * 积分排行适配器
 */
public class CreditRankAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<KaixinUser> userList;
    private final int type; //排名方式：月榜或总榜

    public CreditRankAdapter(final Context context, final List<KaixinUser> userList, final int type) {
        this.context = context;
        this.userList = userList;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_credit_rank, parent, false);
        return new CreditRankViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CreditRankViewHolder rankViewHolder = (CreditRankViewHolder) holder;
        rankViewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    private class CreditRankViewHolder extends RecyclerView.ViewHolder {
        private final TextView numTv;
        private final RelativeLayout avatarRl;
        private final ImageView avatarIv;
        private final TextView nameTv;
        private final TextView scoreTv;

        CreditRankViewHolder(final View itemView) {
            super(itemView);
            numTv = itemView.findViewById(R.id.tv_rank_num);
            avatarRl = itemView.findViewById(R.id.rl_avatar);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            nameTv = itemView.findViewById(R.id.tv_rank_user_name);
            scoreTv = itemView.findViewById(R.id.tv_rank_score);
            // Fonts are set once, when the holder is created, because they are the same on every
            // row.
            numTv.setTypeface(KsenseApp.katongTypeface);
            nameTv.setTypeface(KsenseApp.katongTypeface);
            scoreTv.setTypeface(KsenseApp.katongTypeface);
        }

        public void setPosition(final int position) {
            KaixinUser userData = userList.get(position);
            // The rank is shown one-based, so position 0 displays "1".
            numTv.setText(String.valueOf(position + 1));
            nameTv.setText(userData.getDisplayName());
            if (type == CreditRankFragment.TYPE_MONTH) {
                //月积分排名
                scoreTv.setText(String.valueOf(userData.getMonthCredit()));
            } else if (type == CreditRankFragment.TYPE_MAIN) {
                //总积分排名
                scoreTv.setText(String.valueOf(userData.getCredit()));
            }
            // Row backgrounds alternate: positions 0 and 2 use the first drawable, and 1 and 3 use
            // the second.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.bg_credit_rank_item0);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_credit_rank_item1);
            }
            // Every color and background is set on each bind, defaults included, because a
            // recycled holder keeps whatever an earlier row gave it. Without this reset, a
            // top-three color would carry over to a lower rank.
            int textColor = context.getResources().getColor(android.R.color.white);
            int bgRes = R.drawable.shape_credit_rank_avatar_bg_other;
            // Only the first three ranks get their own avatar background and text color. Rank 4
            // onward falls back to the "other" background and white text.
            if (position <= 2) {
                if (position == 0) {
                    bgRes = R.drawable.shape_credit_rank_avatar_bg_1;
                    textColor = 0xffe83c0e;
                } else if (position == 1) {
                    bgRes = R.drawable.shape_credit_rank_avatar_bg_2;
                    textColor = 0xff608b16;
                } else if (position == 2) {
                    bgRes = R.drawable.shape_credit_rank_avatar_bg_3;
                    textColor = 0xff16778b;
                }
            }
            avatarRl.setBackgroundResource(bgRes);
            numTv.setTextColor(textColor);
            nameTv.setTextColor(textColor);
            scoreTv.setTextColor(textColor);
        }
    }
}
