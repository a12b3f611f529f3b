/*
 * Shows one user's study records, newest first. The user id and display name arrive as intent
 * extras. The list starts empty with its adapter attached, then a Bmob query for that user's
 * StudyLog rows fills it asynchronously through adapter.changeData.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.StudyLog;

import java.util.ArrayList;
import java.util.List;

public class StudyLogActivity extends Activity{
    private TextView tv_title;
    private ListView lv_study_log;
    private StudyLogListAdapter adapter;
    private final List<StudyLog> studyLogList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_log);

        final String userId = getIntent().getStringExtra("userId");
        // Without a user id there is nothing to query, so the screen is closed.
        if (userId==null||userId.length()==0) finish();

        tv_title = findViewById(R.id.tv_title);
        String name = getIntent().getStringExtra("name");
        // The title is the passed display name followed by the study-log suffix.
        tv_title.setText(name+"学习记录");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_study_log = findViewById(R.id.lv_study_log);
        adapter = new StudyLogListAdapter(this, studyLogList);
        lv_study_log.setAdapter(adapter);

        getStudyLogFromBmob(userId);


    }

    private void getStudyLogFromBmob(String userId) {
        BmobQuery<StudyLog> bmobQuery = new BmobQuery<>();

        // A KaixinUser carrying only the object id acts as a pointer value, so the query matches
        // StudyLog rows whose kaixinUser column points to that user.
        KaixinUser userPointer = new KaixinUser();
        userPointer.setObjectId(userId);

        bmobQuery.addWhereEqualTo("kaixinUser", userPointer);
        // "-updatedAt" sorts newest first, and at most 500 rows are fetched; on error nothing is
        // shown and the list stays empty.
        bmobQuery.order("-updatedAt");
        bmobQuery.setLimit(500);
        bmobQuery.findObjects(new FindListener<StudyLog>() {
            @Override
            public void done(List<StudyLog> list, BmobException e) {
                if (e == null) {
                    adapter.changeData(list);
                }
            }
        });
    }
}
