/*
 * Grid adapter for choosing images. Slot 0 is a fixed camera icon and every later slot shows a
 * path from pathList, so the count is the list size plus one. Each row's ImageView is stored as
 * its tag for reuse, and Glide loads either the drawable or the path, center-cropped.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnonia.primeschool.R;

import java.util.List;

/**
 * 选择图片适配器
 */
public class ChooseImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> pathList;

    public ChooseImageAdapter(final Context context, final List<String> pathList) {
        this.context = context;
        this.pathList = pathList;
    }

    @Override
    public int getCount() {
        if (pathList != null) {
            return pathList.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(final int position) {
        if (pathList == null) {
            return null;
        }
        // Positions are shifted by one to skip the camera slot, so position 1 maps to the first
        // path.
        return pathList.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ImageView imageView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chose_image, parent, false);
            imageView = view.findViewById(R.id.iv_choose_image);
            view.setTag(imageView);
        } else {
            view = convertView;
            imageView = (ImageView) view.getTag();
        }
        // The cast to Object lets the conditional mix a resource id and a String as the load
        // source.
        Glide.with(context).load(position == 0 ? (Object) R.drawable.ic_choose_image_camera : pathList.get(position - 1)).centerCrop().into(imageView);
        return view;
    }
}
