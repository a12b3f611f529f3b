/*
 * Lists dictation results in a ListView, filling each row with an entry's word, score and message.
 * Row views are recycled, and their text views are cached in a ViewHolder kept in the row's tag.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.TingXieScoreList;

import java.util.List;

public class TingXieResultAdapter extends BaseAdapter {
    private final List<TingXieScoreList> list;
     private final LayoutInflater inflater;
    public TingXieResultAdapter(Context context, List<TingXieScoreList> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
         return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        TingXieScoreList result = (TingXieScoreList) getItem(position);
        // A row with no view to reuse is inflated, and its three text views are looked up once and
        // stored in the tag. Reused rows read them back from the tag, so each bind skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tingxie_result, null);
             holder.text_word = (TextView) convertView
                    .findViewById(R.id.text_word);
             holder.text_score = (TextView) convertView
                    .findViewById(R.id.text_score);
             holder.text_result = (TextView) convertView
                    .findViewById( R.id.text_result);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        holder.text_word.setText(result.getWord());
        holder.text_score.setText(result.getScore());
        holder.text_result.setText(result.getMessage());


        return convertView;
    }

    /**
     * Holds the looked-up text views for one row so recycled rows need no new lookups.
     */
    public static class ViewHolder {
        public TextView text_word;

        public TextView text_score;
        public TextView text_result;
    }
}
