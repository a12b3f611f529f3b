/*
 * Feeds province names to a wheel-style picker, padding the list with three blank entries at each
 * end. The input is copied between the padding into a new list, so with n provinces getCount is n
 * + 6 and input index k sits at position k + 3. setWheelCity rebuilds the padded list from new
 * data and redraws.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceWheelAdapter extends BaseAdapter {

    private final Context context;

    private List<Province> provinceWheelList;

    public ProvinceWheelAdapter(Context context, List<Province> provinceList) {
        this.context = context;

        initWheelStrList(provinceList);
    }

    private void initWheelStrList(List<Province> provinceList) {
        // A fresh list is built on every call, so earlier padding and entries are dropped rather
        // than added to.
        provinceWheelList = new ArrayList<>();
        addPlaceholder();
        provinceWheelList.addAll(provinceList);
        addPlaceholder();
    }

    private void addPlaceholder() {
        for (int i = 0; i < 3; i++) {
            // Placeholders are real Province objects with an empty name, so getView needs no
            // special case for them.
            Province emptyProvince = new Province();
            emptyProvince.setName("");
            provinceWheelList.add(emptyProvince);
        }
    }

    @Override
    public int getCount() {
        return provinceWheelList != null ? provinceWheelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return provinceWheelList != null ? provinceWheelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_wheel, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemTv = convertView.findViewById(R.id.ask_item_text);
        } else {
            // Recycled rows reuse the holder stored in their tag, which is set again after each
            // bind below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.itemTv.setText(provinceWheelList.get(position).getName());

        convertView.setTag(viewHolder);
        return convertView;
    }

    class ViewHolder{
        public TextView itemTv;
    }

    public void setWheelCity(List<Province> provinceList) {
        initWheelStrList(provinceList);

        notifyDataSetChanged();
    }
}
