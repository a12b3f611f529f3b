/*
 * Feeds City entries to a scrolling wheel, showing each entry's name in one text row. The
 * constructor and setWheelCity rebuild the list through initWheelStrList, which surrounds the
 * given cities with three placeholder City objects on each side. getCount, getItem and getView
 * work on that padded list, so callers must offset positions by three to reach the real cities.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市滚轮适配器
 */
public class CityWheelAdapter extends BaseAdapter {
    private final Context context;

    private List<City> cityWheelList;

    public CityWheelAdapter(final Context context, final List<City> wheelList) {
        this.context = context;
        initWheelStrList(wheelList);
    }

    /**
     * Builds a fresh list each time, so earlier cities are dropped. Example: two cities give eight
     * entries, with the real ones at positions 3 and 4. A null list fails at addAll.
     */
    private void initWheelStrList(final List<City> wheelList) {
        cityWheelList = new ArrayList<>();
        addPlaceholder();
        cityWheelList.addAll(wheelList);
        addPlaceholder();
    }

    private void addPlaceholder() {
        for (int i = 0; i < 3; i++) {
            // Placeholders are real City objects with an empty name, so getView can call getName
            // without a null check.
            City city = new City();
            city.setName("");
            cityWheelList.add(city);
        }
    }

    @Override
    public int getCount() {
        if (cityWheelList == null) {
            return 0;
        } else {
            return cityWheelList.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        if (cityWheelList == null) {
            return null;
        }
        return cityWheelList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View actualView;
        ViewHolder holder;
        if (convertView == null) {
            actualView = LayoutInflater.from(context).inflate(R.layout.item_dialog_wheel, parent, false);
            holder = new ViewHolder();
            holder.itemTv = actualView.findViewById(R.id.ask_item_text);
        } else {
            actualView = convertView;
            holder = (ViewHolder) actualView.getTag();
        }
        holder.itemTv.setText(cityWheelList.get(position).getName());
        actualView.setTag(holder);
        return actualView;
    }

    public void setWheelCity(final List<City> wheelList) {
        initWheelStrList(wheelList);
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView itemTv;
    }
}
