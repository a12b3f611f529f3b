/*
 * Shows wrong-collection entries as rows of word text with an edit-mode marker, keeping the
 * selection per position in a boolean array. The constructor sizes the array from the list, and
 * getItemCount resizes it, clearing all flags, whenever the list length changes. The host drives
 * edit mode, select-all and single-row toggles, each of which updates the array and rebinds every
 * row. The host reads the outcome from getSelects, whose indexes match its list.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;

import java.util.List;

public class WrongWriteWordAdapter extends BaseRecyclerViewAdapter<WrongWriteWordAdapter.WrongCollectionWriteWordViewHolder> {

    private final Context context;
    private final List<WrongCollection> wrongCollectionList;
    private boolean editable;
    private boolean isSelectAll;
    /**
     * Parallel to the list. Its length is checked against the list size on every getItemCount
     * call, and on a mismatch it is replaced by a new all-false array.
     */
    private boolean[] selects;

    public WrongWriteWordAdapter(Context context, List<WrongCollection> wrongCollectionList) {
        this.context = context;
        this.wrongCollectionList = wrongCollectionList;
        // Logs the list size and then the new array's length, which are equal at this point.
        Log.i("cwz", "size = " + wrongCollectionList.size());
        selects = new boolean[wrongCollectionList.size()];
        Log.i("cwz", "l = " + selects.length);
    }

    @NonNull
    @Override
    public WrongCollectionWriteWordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection_write_word, viewGroup, false);
        return new WrongCollectionWriteWordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WrongCollectionWriteWordViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Looks up the entry and its flag at the same position, relying on the array length
        // matching the list size.
        holder.setWrongCollection(wrongCollectionList.get(position), selects[position]);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; a non-null one also brings the selection array to the same
        // length.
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
     * Turning edit mode off wipes every selection before the redraw. Turning it on keeps the
     * selections as they were.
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
     * Uses its own remembered flag rather than scanning the array. A first call selects all rows,
     * and the next call clears them all.
     */
    public void setSelectAllOrNot() {
        isSelectAll = !isSelectAll;
        for (int i = 0; i < selects.length; i++) {
            selects[i] = isSelectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles a single position, which must be valid for the array. The whole list is then
     * rebound, not just that row.
     */
    public void setSelectOrNot(int i) {
        selects[i] = !selects[i];
        notifyDataSetChanged();
    }

    /**
     * Hands out the adapter's own array rather than a copy, so a later size change leaves the
     * caller holding a stale one.
     */
    public boolean[] getSelects() {
        return selects;
    }

    class WrongCollectionWriteWordViewHolder extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder {
        private final TextView wordTv;
        private final View editPointV;

        WrongCollectionWriteWordViewHolder(View itemView) {
            super(itemView);
            wordTv = itemView.findViewById(R.id.tv_wrong_collection_question);
            wordTv.setTypeface(KsenseApp.mKaiTiTypeface);
            editPointV = itemView.findViewById(R.id.v_wrong_collection_edit_point);
        }

        void setWrongCollection(WrongCollection wrongCollection, boolean select) {
            wordTv.setText(wrongCollection.getQuestion());
            // Shows the marker only while editable, reading the enclosing adapter's state.
            editPointV.setVisibility(editable ? View.VISIBLE : View.GONE);
            editPointV.setSelected(select);
        }

    }
}
