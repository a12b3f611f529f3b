/*
 * Adds spacing between RecyclerView grid items: every item gets a right gap of twice space, and
 * items beyond the first row also get a top gap.
 */
package com.obnonia.primeschool.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DisappearGameItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int column;

    public DisappearGameItemDecoration(int space, int column) {
        this.space = space;
        this.column = column;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childLayoutPosition = parent.getChildLayoutPosition(view);
        // Positions 0 to column-1 form the first row. With column 4, only position 4 and later get
        // a top gap.
        if (childLayoutPosition >= column) {
            outRect.top = space * 2;
        }
        outRect.right = space * 2;
    }
}
