/*
 * Shows one row per WordStudyStatus: the student's display name and one of its word strings,
 * chosen by type. Type 1 shows the seen words, 2 the listened words and 3 the written words; any
 * other value leaves the word text as it was. changeData replaces the list and the type together
 * before redrawing, so both always apply to the same render.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WordStudyStatus;

import java.util.ArrayList;
import java.util.List;

class ClassStudyRecordAdapter extends BaseAdapter {

    private final Context context;
    private List<WordStudyStatus> wordStudyStatusList = new ArrayList<>();
    /**
     * type defaults to 1 (seen) until changeData() sets it.
     */
    private  int type = 1;

    /**
     * The list is kept by reference rather than copied.
     */
    public ClassStudyRecordAdapter(Context context, List<WordStudyStatus> wordStudyStatusList) {
        super();
        this.context = context;
        this.wordStudyStatusList = wordStudyStatusList;
    }

    @Override
    public int getCount() {
        return wordStudyStatusList.size();
    }

    @Override
    public Object getItem(int position) {
        return wordStudyStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_wrod_study_record, parent, false);

        TextView tv_student_name = convertView.findViewById(R.id.tv_student_name);
        TextView tv_word = convertView.findViewById(R.id.tv_word);

        // The name comes from the record's linked user, which relies on the query having included
        // that pointer.
        tv_student_name.setText(wordStudyStatusList.get(position).getKaixinUser().getDisplayName());
        switch (type) {
            case 1:
                tv_word.setText(wordStudyStatusList.get(position).getHasSee());
                break;

            case 2:
                tv_word.setText(wordStudyStatusList.get(position).getHasListen());
                break;

            case 3:
                tv_word.setText(wordStudyStatusList.get(position).getHasWrite());
                break;
        }

        return convertView;
    }

    /**
     * The activity passes the query's own result list here along with its current type; a new list
     * and type take effect at the next redraw.
     */
    public void changeData(List<WordStudyStatus> wordStudyStatusList, int type) {
        this.wordStudyStatusList = wordStudyStatusList;
        this.type = type;
        notifyDataSetChanged();
    }
}
