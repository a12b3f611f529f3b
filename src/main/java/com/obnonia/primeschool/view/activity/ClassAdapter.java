/*
 * Adapts a list of HanziClass records to rows showing class name and class code, inflating
 * item_class only when no recycled row is passed in. It holds the caller's list by reference, and
 * changeData swaps in a new list and redraws; ClassManagerActivity calls it when its query
 * returns.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.HanziClass;

import java.util.ArrayList;
import java.util.List;

class ClassAdapter extends BaseAdapter {

    private final Context context;
    private List<HanziClass> hanziClassList = new ArrayList<>();

    public ClassAdapter(Context context, List<HanziClass> hanziClassList) {
        this.context = context;
        this.hanziClassList = hanziClassList;
    }

    @Override
    public int getCount() {
        return hanziClassList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay fixed across changeData.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return hanziClassList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
        }

        TextView txtClassName = convertView.findViewById(R.id.tv_class_name);
        TextView txtClassCode = convertView.findViewById(R.id.tv_class_code);

        HanziClass hanziClass = hanziClassList.get(position);
        txtClassCode.setText(hanziClass.getClass_Code());
        txtClassName.setText(hanziClass.getClass_Name());

        return convertView;
    }

    /**
     * Stores the passed list reference without copying, so later changes to that list appear after
     * the next notify.
     */
    public void changeData(List<HanziClass> hanziClassList) {
        this.hanziClassList = hanziClassList;
        this.notifyDataSetChanged();
    }
}
