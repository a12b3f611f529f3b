/*
 * Shows level icons in a RecyclerView, one per pointList entry, where only entries up to the
 * mission index are unlocked. Unlocked levels show their 1-based number and an open icon and
 * report taps through the Click callback; later levels show a closed icon and no number.
 * setMission moves the unlock boundary and rebinds every item.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonia.primeschool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡
 */
public class PointsItemAdapter extends RecyclerView.Adapter<PointsItemAdapter.PointViewHolder> {
    /**
     * Only its size is used; the strings themselves are never shown.
     */
    private List<String> pointList = new ArrayList<>();
    /**
     * Index of the highest unlocked level, inclusive; with the default 0 only the first level is
     * open.
     */
    private int mission=0;
    private Context context;
    public PointsItemAdapter(List<String> pointList) {
        this.pointList = pointList;
    }
    public PointsItemAdapter(List<String> pointList,int mission,Context context) {
        this.pointList = pointList;
        this.mission=mission;
        this.context=context;
    }
    @NonNull
    @Override
    public PointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points, parent, false);
        return new PointViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PointViewHolder holder, final int position) {
        // With mission 2, positions 0 to 2 are open and titled 1 to 3, and position 3 onward is
        // locked with an empty title.
        if (position>mission){
            holder.point_title.setText("");
            Glide.with(context).load(R.drawable.guanqia_close).into(holder.point_img);
            holder.point_img.setClickable(false);
        }else {
            holder.point_title.setText((position+1)+"");
            Glide.with(context).load(R.drawable.guanqia_open).into(holder.point_img);
            holder.point_img.setClickable(true);
            // The listener captures the bound position and reads click only when tapped, so
            // setClick may be called after binding.
            holder.point_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.click(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pointList.size();
    }
    public void setMission(int mission){
        // notifyDataSetChanged rebinds all items so icons and titles follow the new boundary.
        this.mission=mission;
        this.notifyDataSetChanged();
    }
    public class PointViewHolder extends RecyclerView.ViewHolder{
        private final ImageView point_img;
        private final TextView point_title;
        public PointViewHolder(@NonNull View itemView) {
            super(itemView);
            point_img = itemView.findViewById(R.id.point_img);
            point_title = itemView.findViewById(R.id.point_title);
        }
    }

    private Click click;
    public void setClick(Click click){
        this.click=click;
    }
    /**
     * 关卡点击监听
     */
    public interface Click{
        void click(int position);
    }
}
