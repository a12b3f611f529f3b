/*
 * Shows one book cover per entry of bookImages in a RecyclerView, loading each image resource with
 * Glide, and reports a tap on a cover to the SelectClickListener with that cover's index.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.view.listener.SelectClickListener;

import java.util.List;

public class SelectBookAdapter extends RecyclerView.Adapter<SelectBookAdapter.BookViewHolder> {
    private Context context;
    private final List<Integer> bookImages;
    private final SelectClickListener selectClickListener;

    public SelectBookAdapter(List<Integer> bookImages, SelectClickListener selectClickListener) {
        this.bookImages = bookImages;
        this.selectClickListener=selectClickListener;
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is captured here and used in onBindViewHolder; RecyclerView creates a holder
        // before binding it, so it is set by then.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_book, parent, false);
        return new BookViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        // Because the count equals bookImages.size(), the modulo leaves the position unchanged and
        // the index stays in range.
        Glide.with(context).load(bookImages.get(position%bookImages.size())).into(holder.book_img);
        // A new listener replaces the old one on each bind, so a recycled holder reports its
        // current position.
        holder.book_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the position captured at bind time; with an empty list getItemCount
                // is 0, so no bind or tap reaches the modulo by zero.
                selectClickListener.selectClickListener(position%bookImages.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookImages.size();
    }
    public class BookViewHolder extends RecyclerView.ViewHolder{
        private final ImageView book_img;
        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            book_img = itemView.findViewById(R.id.book_img);
        }
    }

}
