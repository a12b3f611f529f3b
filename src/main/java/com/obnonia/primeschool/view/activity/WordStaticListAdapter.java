/*
 * ListView adapter over a list of WordCountStatic. getView fills four text views per row from the
 * item at that position. changeData swaps in a whole new list and tells the ListView to redraw.
 * The adapter keeps the caller's list reference rather than a copy, so edits to that list show up
 * after notifyDataSetChanged.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;

import java.util.List;

/**
 * 每行显示一个生字，以及看过、听过、写过它的学生人数
 */
class WordStaticListAdapter extends BaseAdapter {

    private final Context context;
    private List<WordCountStatic> wordCountStaticList;

    /**
     * The list must not be null, because getCount calls size on it.
     */
    public WordStaticListAdapter(Context context, List<WordCountStatic> wordCountStaticList) {
        this.context = context;
        this.wordCountStaticList = wordCountStaticList;
    }

    @Override
    public int getCount() {
        return wordCountStaticList.size();
    }

    @Override
    public Object getItem(int position) {
        return wordCountStaticList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable across changeData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one. The text views are still looked up
        // on every bind, because no holder is cached.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_word_count_static, parent, false);

        WordCountStatic item = wordCountStaticList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getWord());
        ((TextView) convertView.findViewById(R.id.tv_see)).setText(String.valueOf(item.getSeeCount()));
        ((TextView) convertView.findViewById(R.id.tv_listen)).setText(String.valueOf(item.getListenCount()));
        ((TextView) convertView.findViewById(R.id.tv_write)).setText(String.valueOf(item.getWriteCount()));
        return convertView;
    }

    /**
     * 换成新的列表并刷新
     */
    public void changeData(List<WordCountStatic> wordCountStaticList) {
        // The new list replaces the old reference outright. After the notify, the ListView calls
        // getCount and getView again.
        this.wordCountStaticList = wordCountStaticList;
        notifyDataSetChanged();
    }
}
