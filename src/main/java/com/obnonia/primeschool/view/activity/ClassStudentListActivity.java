/*
 * Lists the ClassStudent records whose hanziClass pointer matches the class object id passed as
 * CLASSOBJID, loading each record's kaixinUser along with it. The records are shown through
 * ClassStudentListAdapter. The query starts in onCreate and its result replaces the adapter's
 * list; an error leaves the list empty.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.ClassStudent;
import com.obnonia.primeschool.model.HanziClass;

import java.util.ArrayList;
import java.util.List;

public class ClassStudentListActivity extends Activity {

    private ListView lv_class_student_list;

    private ClassStudentListAdapter classStudentListAdapter;

    private List<ClassStudent> classStudentArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_student_list);

        String classObjId = getIntent().getStringExtra("CLASSOBJID");

        Log.e("AAA", "getIntent classObjId = " + classObjId);

        // The id comes from ClassDetailActivity; a null or empty id makes this screen finish.
        if (classObjId == null || classObjId.length() == 0) {
            finish();
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassStudentListActivity.this.finish();
            }
        });


        lv_class_student_list = findViewById(R.id.lv_class_student_list);

        // This adapter takes the list first and the context second.
        classStudentListAdapter = new ClassStudentListAdapter(classStudentArrayList, this);
        lv_class_student_list.setAdapter(classStudentListAdapter);

        BmobQuery<ClassStudent> query = new BmobQuery<ClassStudent>();

        HanziClass hanziClass = new HanziClass();
        // Only the object id is set; this HanziClass is the value the hanziClass pointer column is
        // matched against.
        hanziClass.setObjectId(classObjId);


        query.addWhereEqualTo("hanziClass", hanziClass);
        query.include("kaixinUser");

        query.findObjects(new FindListener<ClassStudent>() {
            @Override
            public void done(List<ClassStudent> list, BmobException e) {
                if (e == null) {
                    // 获取到列表了
                    Log.e("AAA", "list.size() = " + list.size());

                    // The result replaces the field and is handed to the adapter, which redraws
                    // the list.
                    classStudentArrayList = list;

                    // 刷新列表
                    classStudentListAdapter.changeData(classStudentArrayList);
                }
            }
        });
    }
}
