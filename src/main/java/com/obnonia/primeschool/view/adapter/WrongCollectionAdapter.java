/*
 * Shows wrong-answer collections in a RecyclerView, one row per category, with the row index
 * choosing the category title. Each row shows the title and the size of that category's list. When
 * the list has entries, it also shows the date part of the first entry's creation time. Binding
 * runs the base adapter's onBindViewHolder before filling the row.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;

import java.util.List;

public class WrongCollectionAdapter extends BaseRecyclerViewAdapter<WrongCollectionAdapter.WrongCollectionViewHolder> {
    private final Context context;
    private final List<List<WrongCollection>> wrongCollectionListList;

    public WrongCollectionAdapter(Context context, List<List<WrongCollection>> wrongCollectionListList) {
        this.context = context;
        this.wrongCollectionListList = wrongCollectionListList;
    }

    @Override
    public WrongCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection, parent, false);
        return new WrongCollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WrongCollectionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setData(position, wrongCollectionListList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null outer list shows no rows.
        if (wrongCollectionListList != null) {
            return wrongCollectionListList.size();
        } else {
            return 0;
        }
    }

    class WrongCollectionViewHolder extends BaseRecyclerViewHolder {
        private final TextView titleTv;
        private final TextView countTv;
        private final TextView recentTv;

        WrongCollectionViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_wrong_collection_title);
            countTv = itemView.findViewById(R.id.tv_wrong_collection_count);
            recentTv = itemView.findViewById(R.id.tv_wrong_collection_recent);
        }

        void setData(int position, List<WrongCollection> wrongCollectionList) {
            String title = null;
            // Positions 0 to 3 map to the four titles in this order. Any later row keeps a null
            // title, which setText shows as empty text.
            switch (position) {
                case 0:
                    title = context.getString(R.string.wrong_collection_write_word);
                    break;
                case 1:
                    title = context.getString(R.string.wrong_collection_listen_write);
                    break;
                case 2:
                    title = context.getString(R.string.wrong_collection_read_word);
                    break;
                case 3:
                    title = context.getString(R.string.wrong_collection_search_idiom);
                    break;
                default:
                    break;
            }
            titleTv.setText(title);
            // Each inner list must be non-null, since its size is read directly.
            int count = wrongCollectionList.size();
            countTv.setText(context.getString(R.string.wrong_collection_count) + count);
            if (count > 0) {
                recentTv.setVisibility(View.VISIBLE);
                // Keeps the text before the first space of the first entry's creation time, so
                // "DAY TIME" shows "DAY". Which entry comes first depends on the order of the
                // list.
                recentTv.setText(context.getString(R.string.wrong_collection_recent) + wrongCollectionList.get(0).getCreatedAt().split(" ")[0]);
            } else {
                recentTv.setVisibility(View.GONE);
            }
        }
    }
}
