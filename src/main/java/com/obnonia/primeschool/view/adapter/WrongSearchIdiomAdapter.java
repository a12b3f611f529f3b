/*
 * Binds wrong-collection entries to rows that show each question in the app's shared typeface,
 * plus a marker for edit mode. A boolean array parallel to the list records which positions are
 * selected. The edit-mode switch, the select-all toggle and single-row toggles each rewrite that
 * array and then rebind every row. The host reads the selection back through getSelects, indexed
 * the same way as its list.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;

import java.util.List;

public class WrongSearchIdiomAdapter extends BaseRecyclerViewAdapter<WrongSearchIdiomAdapter.WrongCollectionSearchIdiomViewHolder> {

    private final Context context;
    private final List<WrongCollection> wrongCollectionList;
    private boolean editable;
    private boolean isSelectAll;
    /**
     * Has one entry per row position. It is rebuilt empty from getItemCount whenever the list
     * length differs, for example after items are removed from the shared list.
     */
    private boolean[] selects;

    public WrongSearchIdiomAdapter(Context context, List<WrongCollection> wrongCollectionList) {
        this.context = context;
        this.wrongCollectionList = wrongCollectionList;
        // Sized from the list at construction, so a null list fails here rather than in
        // getItemCount.
        selects = new boolean[wrongCollectionList.size()];
    }

    @NonNull
    @Override
    public WrongCollectionSearchIdiomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection_search_idiom, viewGroup, false);
        return new WrongCollectionSearchIdiomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WrongCollectionSearchIdiomViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The flag index matches the list index. This holds because getItemCount resizes the array
        // before rows are bound.
        holder.setWrongCollection(wrongCollectionList.get(position), selects[position]);
    }

    @Override
    public int getItemCount() {
        if (wrongCollectionList != null) {
            if (selects.length != wrongCollectionList.size()) {
                selects = new boolean[wrongCollectionList.size()];
            }
            return wrongCollectionList.size();
        } else {
            return 0;
        }
    }

    /**
     * Passing false also resets all flags, so no selection survives edit mode. Passing true leaves
     * them as they were.
     */
    public void setEditableOrNot(boolean b) {
        editable = b;
        if (!editable) {
            for (int i = 0; i < selects.length; i++) {
                selects[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the remembered state and writes it into every slot. With three rows, the first call
     * gives true,true,true and the second gives false,false,false.
     */
    public void setSelectAllOrNot() {
        isSelectAll = !isSelectAll;
        for (int i = 0; i < selects.length; i++) {
            selects[i] = isSelectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * Inverts one row's flag. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setSelectOrNot(int i) {
        selects[i] = !selects[i];
        notifyDataSetChanged();
    }

    /**
     * The returned array is the adapter's own, and it is replaced whenever the list size changes.
     */
    public boolean[] getSelects() {
        return selects;
    }

    class WrongCollectionSearchIdiomViewHolder extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder {
        private final TextView questionTv;
        private final View editPointV;

        WrongCollectionSearchIdiomViewHolder(View itemView) {
            super(itemView);
            questionTv = itemView.findViewById(R.id.tv_wrong_collection_question);
            questionTv.setTypeface(KsenseApp.mKaiTiTypeface);
            editPointV = itemView.findViewById(R.id.v_wrong_collection_edit_point);
        }

        void setWrongCollection(WrongCollection wrongCollection, boolean select) {
            questionTv.setText(wrongCollection.getQuestion());
            // The marker is only shown when the adapter is in edit mode, and its selected state
            // drives its drawn look.
            editPointV.setVisibility(editable ? View.VISIBLE : View.GONE);
            editPointV.setSelected(select);
        }

    }
}
