/*
 * Shows a user ranking in a RecyclerView, with the rank taken from the list position. Each row
 * shows the one-based rank, a display name masked when it has eleven characters, and the user's
 * best score. Rows alternate between two backgrounds. The first three positions get their own
 * avatar background and text color, and all later rows share one background and white text.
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

import java.util.List;

public class TxMatchRankAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<KaixinUser> userList;

    public TxMatchRankAdapter(Context context, List<KaixinUser> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_credit_rank, parent, false);
        return new CreditRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CreditRankViewHolder) holder).setPosition(position);
    }

    @Override
    public int getItemCount() {
        // userList must be non-null, since its size is read directly.
        return userList.size();
    }

    private class CreditRankViewHolder extends RecyclerView.ViewHolder {
        private final TextView numTv;
        private final RelativeLayout avatarRl;
        private final ImageView avatarIv;
        private final TextView nameTv;
        private final TextView scoreTv;

        CreditRankViewHolder(View itemView) {
            super(itemView);
            numTv = itemView.findViewById(R.id.tv_rank_num);
            avatarRl = itemView.findViewById(R.id.rl_avatar);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            nameTv = itemView.findViewById(R.id.tv_rank_user_name);
            scoreTv = itemView.findViewById(R.id.tv_rank_score);

            numTv.setTypeface(KsenseApp.katongTypeface);
            nameTv.setTypeface(KsenseApp.katongTypeface);
            scoreTv.setTypeface(KsenseApp.katongTypeface);
        }

        /**
         * Position 0 is shown as rank 1, position 1 as rank 2, and so on.
         */
        public void setPosition(int position) {
            KaixinUser user = userList.get(position);
            numTv.setText(String.valueOf(position + 1));
            String displayName = user.getDisplayName();
            nameTv.setText(getShowName(displayName));
            scoreTv.setText(String.valueOf(user.getMaxScore()));

            // Even positions use one background and odd positions the other, which gives
            // alternating rows.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.bg_credit_rank_item0);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_credit_rank_item1);
            }

            int rankBgResId;
            // White is the default, and positions 0 to 2 replace it with fixed ARGB colors. The
            // chosen color is applied to the rank, name and score alike.
            int textColor = context.getResources().getColor(android.R.color.white);
            if (position <= 2) {
                if (position == 0) {
                    rankBgResId = R.drawable.shape_credit_rank_avatar_bg_1;
                    textColor = 0xffe83c0e;
                } else if (position == 1) {
                    rankBgResId = R.drawable.shape_credit_rank_avatar_bg_2;
                    textColor = 0xff608b16;
                } else if (position == 2) {
                    rankBgResId = R.drawable.shape_credit_rank_avatar_bg_3;
                    textColor = 0xff16778b;
                } else {
                    rankBgResId = R.drawable.shape_credit_rank_avatar_bg_other;
                }
            } else {
                rankBgResId = R.drawable.shape_credit_rank_avatar_bg_other;
            }
            avatarRl.setBackgroundResource(rankBgResId);
            numTv.setTextColor(textColor);
            nameTv.setTextColor(textColor);
            scoreTv.setTextColor(textColor);
        }
    }

    /**
     * A null name becomes a fixed placeholder. An eleven-character name keeps indexes 0 to 3,
     * replaces 4 to 6 with four asterisks and keeps the rest, so "abcdefghijk" becomes
     * "abcd****hijk". Names of any other length are returned unchanged.
     */
    private String getShowName(String displayName) {
        if (displayName == null) {
            return "未起名";
        }

        // 11 characters are taken as a phone number; mask its middle digits
        if (displayName.length() == 11) {
            return displayName.substring(0, 4).concat("****").concat(displayName.substring(7));
        } else {
            return displayName;
        }
    }
}
