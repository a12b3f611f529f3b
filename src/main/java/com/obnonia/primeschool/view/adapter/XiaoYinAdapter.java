/*
 * Splits each string of the form text(reading) into two views on a row: the text before the
 * opening parenthesis and the part between the parentheses. Taps on the text view are passed to
 * the host's ClickListen callback together with both views. Every bound text view is remembered in
 * a map. This lets setInit later reset all of them with a background drawable and the particle
 * smasher's reShowView before redrawing.
 */
package com.obnonia.primeschool.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fadai.particlesmasher.ParticleSmasher;
import com.obnonia.primeschool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiaoYinAdapter extends RecyclerView.Adapter<XiaoYinAdapter.WordViewHolder> {
    private final ClickListen clickListen;
    /**
     * Keys are text views from bound holders, and the values are unused empty strings. Because
     * holders are reused, there are never more keys than holders created.
     */
    private final HashMap<TextView, String> contentViews = new HashMap<>();

    public interface ClickListen {
        void click(TextView content, TextView pinyin);
    }

    public XiaoYinAdapter(List<String> info, ClickListen clickListen) {
        this.info = info;
        this.clickListen = clickListen;
    }

    private List<String> info = new ArrayList<>();
    private List<TextView> textViews;

    public class WordViewHolder extends RecyclerView.ViewHolder {
        private final TextView content;
        private final ConstraintLayout parent;
        private final TextView pinyin;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            parent = itemView.findViewById(R.id.parent);
            pinyin = itemView.findViewById(R.id.pinyin);
        }
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xiaoyin_word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final WordViewHolder holder, int position) {
        //记录所有汉字
        contentViews.put(holder.content, "");
        // For "字(zì)", indexOf("(") is 1, so content gets "字", and pinyin gets indexes 2 up to the
        // ")" at 4, giving "zì". An entry without "(" or ")" makes substring throw.
        holder.content.setText(info.get(position).substring(0, info.get(position).indexOf("(")));
        holder.pinyin.setText(info.get(position).substring(info.get(position).indexOf("(") + 1, info.get(position).indexOf(")")));
        // Sets a new listener on each bind, replacing the one left from the holder's previous
        // position. It captures the holder, so the callback receives the views now on screen.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListen.click(holder.content,holder.pinyin);
            }
        });
    }

    @Override
    public int getItemCount() {
        return info.size();
    }

    /**
     * Keeps the given list reference as is and redraws every row.
     */
    public void setInfo(List<String> info) {
        this.info = info;
        notifyDataSetChanged();
    }

    /**
     * Returns early when no smasher is given, leaving the views untouched.
     */
    public void setInit(ParticleSmasher particleSmasher) {
        if (particleSmasher == null){
            return;
        }
        for (TextView textView : contentViews.keySet()) {
            // Resets each remembered view's background and asks the smasher to re-show it, then
            // rebinds all rows.
            textView.setBackgroundResource(R.drawable.word);
            if (textView != null && particleSmasher != null) {
                particleSmasher.reShowView(textView);
            }
        }
        notifyDataSetChanged();
    }
}
