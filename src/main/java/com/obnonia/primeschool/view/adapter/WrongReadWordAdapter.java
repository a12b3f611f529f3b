/*
 * Lists wrong-collection entries as rows, each showing the entry's question text and a marker that
 * appears only in edit mode. Selection is kept in a boolean array that runs parallel to the list
 * and is indexed by adapter position. The host switches edit mode, selects or clears every row, or
 * toggles single rows, and every such change redraws all rows through notifyDataSetChanged. The
 * host then reads the same array back through getSelects to learn which positions are chosen.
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

public class WrongReadWordAdapter extends BaseRecyclerViewAdapter<WrongReadWordAdapter.WrongCollectionReadWordViewHolder> {

    private final Context context;
    private final List<WrongCollection> wrongCollectionList;
    private boolean editable;
    private boolean isSelectAll;
    /**
     * Holds one flag per list position. getItemCount swaps in a fresh all-false array whenever the
     * list size no longer matches, so any change in size drops every selection.
     */
    private boolean[] selects;

    public WrongReadWordAdapter(Context context, List<WrongCollection> wrongCollectionList) {
        this.context = context;
        this.wrongCollectionList = wrongCollectionList;
        // The list must be non-null here, because its size is read at once.
        selects = new boolean[wrongCollectionList.size()];
    }

    @NonNull
    @Override
    public WrongCollectionReadWordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection_read_wrod, viewGroup, false);
        return new WrongCollectionReadWordViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(WrongCollectionReadWordViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Passes this position's flag so the holder can draw its marker as selected or not.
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
     * Leaving edit mode clears every flag, so entering again starts with nothing chosen. Entering
     * edit mode keeps the existing flags.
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
     * Each call alternates between selecting and clearing every row. The alternation follows its
     * own flag, not what the array currently holds.
     */
    public void setSelectAllOrNot() {
        isSelectAll = !isSelectAll;
        for (int i = 0; i < selects.length; i++) {
            selects[i] = isSelectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * i is an adapter position and must lie within the array's bounds.
     */
    public void setSelectOrNot(int i) {
        selects[i] = !selects[i];
        notifyDataSetChanged();
    }

    /**
     * Returns the live array itself, so a caller's writes show up on the next bind.
     */
    public boolean[] getSelects() {
        return selects;
    }

    class WrongCollectionReadWordViewHolder extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder {
        private final TextView questionTv;
        private final View editPointV;

        WrongCollectionReadWordViewHolder(View itemView) {
            super(itemView);
            questionTv = itemView.findViewById(R.id.tv_wrong_collection_question);
            questionTv.setTypeface(KsenseApp.mKaiTiTypeface);
            editPointV = itemView.findViewById(R.id.v_wrong_collection_edit_point);
        }

        void setWrongCollection(WrongCollection wrongCollection, boolean select) {
            questionTv.setText(wrongCollection.getQuestion());
            // Reads the outer adapter's editable field, which is why the holder is an inner class.
            // GONE removes the marker from layout outside edit mode.
            editPointV.setVisibility(editable ? View.VISIBLE : View.GONE);
            editPointV.setSelected(select);
        }

    }
}
