/*
 * Feeds a ListView from a list of StudyLog records, one row per record built from
 * R.layout.item_study_log. getView fills in the date, the word, a type label and a result column
 * chosen by the record's study type. Only type-3 rows are clickable, and a click shows their
 * result info in an error toast. changeData swaps in a new list and redraws; the adapter keeps the
 * list reference it is given rather than a copy.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.StudyLog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

class StudyLogListAdapter extends BaseAdapter {

    private final Context context;
    private List<StudyLog> studyLogList = new ArrayList<>();

    public StudyLogListAdapter(Context context,List<StudyLog> studyLogList){
        this.context = context;
        this.studyLogList = studyLogList;
    }
    @Override
    public int getCount() {
        return studyLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return studyLogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay attached to a record across changeData
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated only when no old one is passed in, so every field
        // set below must be rewritten for each position.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_study_log,parent,false);
        }
        TextView tvDate = convertView.findViewById(R.id.tv_log_day);
        TextView tvType = convertView.findViewById(R.id.tv_log_type);
        TextView tvWord = convertView.findViewById(R.id.tv_log_word);
        TextView tvResult = convertView.findViewById(R.id.tv_log_result);
        StudyLog studyLog = studyLogList.get(position);
        tvWord.setText(studyLog.getWrod());
        tvDate.setText(studyLog.getUpdatedAt());
        // The study type picks the label and the result: 3 shows the score with a suffix, 4 to 6
        // show a right or wrong word from isRight, and 1 and 2 blank the result so a recycled row
        // does not keep an earlier one.
        switch (studyLog.getStudyType()){
            case 1:
                tvType.setText("登录");
                tvResult.setText("");
                break;
            case 2:
                tvType.setText("生字学习");
                tvResult.setText("");
                break;
            case 3:
                tvType.setText("书写评判");
                tvResult.setText(studyLog.getScore()+"分");
                break;
            case 4:
                tvType.setText("看字认音");
                tvResult.setText(studyLog.isRight() ? "正确" : "错误");
                break;
            case 5:
                tvType.setText("听音认字");
                tvResult.setText(studyLog.isRight() ? "正确" : "错误");
                break;
            case 6:
                tvType.setText("听写汉字");
                tvResult.setText(studyLog.isRight() ? "正确" : "错误");
                break;
            default:
                break;
        }
        // Other types clear the listener because a recycled row may still carry the type-3
        // listener from an earlier position.
        if(3 == studyLog.getStudyType()){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context,studyLog.getResultInfo()).show();
                }
            });
        }else{
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
    public void changeData( List<StudyLog> studyLogList){
        this.studyLogList = studyLogList;
        notifyDataSetChanged();
    }
}
