/*
 * Feeds a scrolling wheel of area names into a list-style view, one text row per entry. The
 * constructor and setWheelArea both rebuild the backing list through initWheelStrList, which pads
 * the supplied names with three blank strings before and after them. getCount, getItem and getView
 * all read that padded list, so their positions include the padding.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域滚轮适配器
 */
public class AreaWheelAdapter extends BaseAdapter {

    private final Context context;
    private List<String> areaWheelList;

    public AreaWheelAdapter(final Context context, final List<String> wheelList) {
        this.context = context;
        initWheelStrList(wheelList);
    }

    /**
     * Replaces the list rather than appending to it, so calling it again drops the earlier names.
     * Example: ["A","B"] gives eight entries, with "A" at position 3 and "B" at position 4. A null
     * argument fails at addAll.
     */
    private void initWheelStrList(final List<String> wheelList) {
        areaWheelList = new ArrayList<>();
        addPlaceholder();
        areaWheelList.addAll(wheelList);
        addPlaceholder();
    }

    private void addPlaceholder() {
        for (int i = 0; i < 3; i++) {
            areaWheelList.add("");
        }
    }

    @Override
    public int getCount() {
        if (areaWheelList == null) {
            return 0;
        } else {
            return areaWheelList.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        if (areaWheelList == null) {
            return null;
        }
        return areaWheelList.get(position);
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
        // Blank placeholders render as empty rows.
        holder.itemTv.setText(areaWheelList.get(position));
        actualView.setTag(holder);
        return actualView;
    }

    public void setWheelArea(final List<String> wheelList) {
        initWheelStrList(wheelList);
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView itemTv;
    }
}
