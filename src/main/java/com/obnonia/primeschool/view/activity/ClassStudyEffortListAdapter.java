/*
 * Draws one row per WordRightStatic, showing the word and its listening and writing success as
 * whole percentages. The counts are read at bind time. changeData swaps the list reference and
 * redraws, which lets the activity refill one shared list and call it again.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;

import java.util.ArrayList;
import java.util.List;

class ClassStudyEffortListAdapter extends BaseAdapter{

    private final Context context;
    private List<WordRightStatic> wordRightStaticList = new ArrayList<>();  //列表数据

    /**
     * The list is kept by reference, so the caller's later refills show up once it calls
     * changeData or the view redraws.
     */
    public ClassStudyEffortListAdapter(Context context, List<WordRightStatic> wordRightStaticList) {
        super();
        this.context = context;
        this.wordRightStaticList = wordRightStaticList;
    }

    @Override
    public int getCount() {
        return wordRightStaticList.size();
    }

    @Override
    public Object getItem(int position) {
        return wordRightStaticList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_wrod_right_static, parent, false);

        WordRightStatic status = wordRightStaticList.get(position);

        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_listen = convertView.findViewById(R.id.tv_listen);
        TextView tv_write = convertView.findViewById(R.id.tv_write);

        tv_name.setText(status.getWord());
        // Checking the right count first also keeps the divisor above zero: no right answers shows
        // 0% whatever the wrong count. Otherwise integer division truncates; for example, 2 right
        // and 1 wrong gives 200 / 3 = 66%.
        if(status.getRightListenCount() == 0)
            tv_listen.setText("0%");
        else
            tv_listen.setText(status.getRightListenCount() * 100 / (status.getRightListenCount() + status.getErrListenCount()) + "%");
        // Writing follows the same rule; for example, 3 right and 1 wrong gives 300 / 4 = 75%.
        if(status.getRightWriteCount() == 0)
            tv_write.setText("0%");
        else
            tv_write.setText(status.getRightWriteCount() * 100 / (status.getRightWriteCount() + status.getErrWriteCount()) + "%");

        return convertView;
    }

    public void changeData(List<WordRightStatic> wordRightStaticList) {
        this.wordRightStaticList = wordRightStaticList;
        notifyDataSetChanged();
    }
}
