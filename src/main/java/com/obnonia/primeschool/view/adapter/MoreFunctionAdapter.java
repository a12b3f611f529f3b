/*
 * Binds MoreFunction entries to RecyclerView items, each showing the entry's icon and its title in
 * the KaiTi typeface, with a filler view shown only on the first three positions.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.MoreFunction;

import java.util.List;

public class MoreFunctionAdapter extends BaseRecyclerViewAdapter<MoreFunctionAdapter.MoreFunctionViewHolder> {

    private final Context context;

    private final List<MoreFunction> moreFunctionList;

    public MoreFunctionAdapter(Context context, List<MoreFunction> moreFunctionList) {
        this.context = context;
        this.moreFunctionList = moreFunctionList;
    }

    @NonNull
    @Override
    public MoreFunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_more_function, parent, false);

        return new MoreFunctionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MoreFunctionViewHolder holder, int position) {
        // The base adapter's binding runs before this adapter fills in the item's content.
        super.onBindViewHolder(holder, position);

        holder.setMoreFunction(moreFunctionList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so onBindViewHolder is never called with it.
        return moreFunctionList != null ? moreFunctionList.size() : 0;
    }

    class MoreFunctionViewHolder extends BaseRecyclerViewHolder {

        private final View fillerV;

        private final ImageView iconIv;

        private final TextView titleTv;

        MoreFunctionViewHolder(@NonNull View itemView) {
            super(itemView);

            fillerV = itemView.findViewById(R.id.v_filler);
            iconIv = itemView.findViewById(R.id.iv_more_function_icon);
            titleTv = itemView.findViewById(R.id.tv_more_function_title);

            titleTv.setTypeface(KsenseApp.mKaiTiTypeface);
        }

        void setMoreFunction(MoreFunction moreFunction, int position) {
            // The icon is set as the background, so it is drawn to the ImageView's full bounds.
            iconIv.setBackgroundResource(moreFunction.getIconResId());
            titleTv.setText(moreFunction.getTitle());

            // Positions 0, 1 and 2 show the filler; from position 3 on it is GONE and takes no
            // space. The check runs on every bind because holders are recycled across positions.
            fillerV.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
        }
    }
}
