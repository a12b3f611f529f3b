/*
 * Fills a ListView with points history rows, each showing the day, a readable type name from
 * JiFenUtil and the points gained; changeData swaps in a new list and redraws.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.JiFenDetail;
import com.obnonia.primeschool.utils.JiFenUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScoreListAdapter extends BaseAdapter {
    /**
     * The empty initial list is always replaced by the constructor's argument, and getCount reads
     * that argument's size directly.
     */
    private List<JiFenDetail> jiFenDetailList = new ArrayList<>();

    private final Context context;

    public MyScoreListAdapter(Context context, List<JiFenDetail>jiFenDetailList) {
        this.context = context;
        this.jiFenDetailList = jiFenDetailList;
    }

    @Override
    public int getCount() {
        return jiFenDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return jiFenDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows still look up their three TextViews on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_score, parent, false);
        }

        JiFenDetail jiFenDetail = jiFenDetailList.get(position);
        TextView tvScoreDay = convertView.findViewById(R.id.tv_score_day);
        TextView tvScoreType = convertView.findViewById(R.id.tv_score_type);
        TextView tvScoreNum = convertView.findViewById(R.id.tv_score_num);

        tvScoreDay.setText(jiFenDetail.getJifenDay());
        tvScoreType.setText(JiFenUtil.getStringType(jiFenDetail.getJifenType()));
        // A value of 5 shows as +5分; the plus sign is fixed text, so every entry reads as a gain.
        tvScoreNum.setText("+"+jiFenDetail.getJifenNum()+"分");

        return convertView;
    }

    public void changeData(List<JiFenDetail>jiFenDetailList){
        // The adapter keeps the caller's list itself, so later changes to that list appear on the
        // next redraw.
        this.jiFenDetailList = jiFenDetailList;
        this.notifyDataSetChanged();
    }
}
