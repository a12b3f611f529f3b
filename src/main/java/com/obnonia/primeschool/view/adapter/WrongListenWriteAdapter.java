/*
 * Lists wrong dictation questions, with an edit mode that shows a selection marker on each row. A
 * boolean array indexed like the question list holds the selections. It is sized in the
 * constructor and rebuilt all false when getItemCount finds the size changed. It is cleared when
 * edit mode is turned off, and it is flipped by the select methods, each of which rebinds every
 * row. getSelects returns the array itself, so callers see its current state.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;

import java.util.List;

public class WrongListenWriteAdapter extends BaseRecyclerViewAdapter<WrongListenWriteAdapter.WrongCollectionListenWriteViewHolder> {
    private final Context context;
    private final List<WrongCollection> wrongCollectionList;
    /**
     * Flipped on each setSelectAllOrNot call and copied to every entry. setEditableOrNot leaves it
     * unchanged.
     */
    private boolean isSelectAll;
    private boolean editable;
    private boolean[] selects;

    public WrongListenWriteAdapter(Context context, List<WrongCollection> wrongCollectionList) {
        this.context = context;
        this.wrongCollectionList = wrongCollectionList;
        Log.i("cwz", "size = " + wrongCollectionList.size());
        // Sized from the list, so the list passed in must be non-null.
        selects = new boolean[wrongCollectionList.size()];
        Log.i("cwz", "l = " + selects.length);
    }

    @Override
    public WrongCollectionListenWriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection_listen_write, parent, false);
        return new WrongCollectionListenWriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WrongCollectionListenWriteViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setWrongCollection(wrongCollectionList.get(position), selects[position]);
    }

    @Override
    public int getItemCount() {
        if (wrongCollectionList != null) {
            // If the list has grown or shrunk, a new all-false array replaces the old one and
            // earlier selections are dropped. This keeps entry n matched to question n.
            if (selects.length != wrongCollectionList.size()) {
                selects = new boolean[wrongCollectionList.size()];
            }
            return wrongCollectionList.size();
        } else {
            return 0;
        }
    }

    /**
     * Turning edit mode off clears every selection, while turning it on keeps them. Both cases
     * rebind so the markers show or hide.
     */
    public void setEditableOrNot(boolean editable) {
        this.editable = editable;

        if (!editable) {
            for (int i = 0; i < selects.length; i++) {
                selects[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectAllOrNot() {
        isSelectAll = !isSelectAll;

        for (int i = 0; i < selects.length; i++) {
            selects[i] = isSelectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * The position must lie within the array, or the access throws.
     */
    public void setSelectOrNot(int position) {
        selects[position] = !selects[position];
        notifyDataSetChanged();
    }

    public boolean[] getSelects() {
        return selects;
    }

    class WrongCollectionListenWriteViewHolder extends BaseRecyclerViewHolder {
        private final TextView wordTv;
        private final View editPointV;

        WrongCollectionListenWriteViewHolder(View itemView) {
            super(itemView);
            wordTv = itemView.findViewById(R.id.tv_wrong_collection_question);
            wordTv.setTypeface(KsenseApp.mKaiTiTypeface);

            editPointV = itemView.findViewById(R.id.v_wrong_collection_edit_point);
        }

        void setWrongCollection(WrongCollection wrongCollection, boolean select) {
            // The question text must contain a '#'. The part between the first '#' and the next
            // one is shown, so "a#b#c" shows "b".
            wordTv.setText(wrongCollection.getQuestion().split("#")[1]);

            // The marker shows only in edit mode. Its selected state comes from this row's entry
            // in the array.
            editPointV.setVisibility(editable ? View.VISIBLE : View.GONE);
            editPointV.setSelected(select);
        }
    }
}
