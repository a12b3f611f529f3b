package com.obnonia.primeschool.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;

import java.util.ArrayList;
import java.util.List;

public class WriteGameAdapter extends  RecyclerView.Adapter<WriteGameAdapter.InputViewHolder>{
    private List<String> input = new ArrayList<>() ;
    private final ClickSelect clickSelect;
    /**
     * The cell last treated as selected, set when the selected index is bound or a cell is tapped.
     * It is passed to the callback as the previous selection.
     */
    private ConstraintLayout previousCell ;
    private ConstraintLayout currentTextView ;
    private int index ;
    public interface ClickSelect{
        public void clickItem(ConstraintLayout constraintLayout,ConstraintLayout previousCell,int index);
    }
    public WriteGameAdapter(List<String> strings,int index,ClickSelect clickSelect) {
        this.input = strings ;
        this.index = index ;
        this.clickSelect = clickSelect ;
    }
    @Override
    public InputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input, parent, false) ;
        return new InputViewHolder(view) ;
    }

    @Override
    public void onBindViewHolder(InputViewHolder holder, int position) {
         // Until the selected index is bound, the first bound cell stands in as the previous cell,
         // so the callback gets a non-null cell.
         if ( previousCell==null){
             previousCell = holder.constraintLayout ;
         }
        // Both backgrounds are set on every bind because holders are reused; without the else, a
        // reused cell could keep the selected look.
        if (position==index){
            holder.constraintLayout.setBackgroundResource(R.drawable.input_select_bg);
            previousCell = holder.constraintLayout ;
        }else holder.constraintLayout.setBackgroundResource(R.drawable.input_bg);

        holder.textView.setText(input.get(position));
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before previousCell is updated, so it receives the old
                // selection. The adapter itself changes no backgrounds on a tap.
                clickSelect.clickItem(holder.constraintLayout,previousCell,position);
                previousCell = holder.constraintLayout ;

            }
        });

    }

    @Override
    public int getItemCount() {
        return input.size();
    }
    /**
     * Replaces the list and the selected index, then rebinds all rows so the selected background
     * follows the new index.
     */
    public void setList(List<String> strings,int index){
        this.input = strings ;
        this.index = index ;
        notifyDataSetChanged();
    }
    public class InputViewHolder extends RecyclerView.ViewHolder{
       private final TextView textView ;
      private final  ConstraintLayout constraintLayout ;
        public InputViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.input) ;
            constraintLayout = itemView.findViewById(R.id.input_parent) ;

        }
    }
}
