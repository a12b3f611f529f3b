/*
 * Lists the classes whose teacherId equals the current user's object id. Tapping a class opens
 * ClassDetailActivity, and the create button opens CreateClassActivity. The query runs in
 * onResume, so returning from a create or delete screen reloads the list. The query result
 * replaces hanziClassArrayList and is handed to the adapter, so the click handler indexes the same
 * list that is on screen.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.HanziClass;

import java.util.ArrayList;
import java.util.List;

public class ClassManagerActivity extends Activity {

    private Button btnCreateClass;

    private ListView lvClass;

    private ClassAdapter classAdapter;

    private List<HanziClass> hanziClassArrayList = new ArrayList<>();

    /**
     * Size of the last successful result, used only for the create-button limit.
     */
    private int classCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manager);

        BmobUser bmobUser = BmobUser.getCurrentUser();
        if (bmobUser == null) {
            finish();
        }

        btnCreateClass = findViewById(R.id.btn_create_class);
        lvClass = findViewById(R.id.lv_class);

        classAdapter = new ClassAdapter(this, hanziClassArrayList);
        lvClass.setAdapter(classAdapter);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the list index, because the adapter shows this
                // same list.
                HanziClass hanziClass = hanziClassArrayList.get(position);
                String classCode = hanziClass.getClass_Code();
                String schoolName = hanziClass.getSchoolName();
                String className = hanziClass.getClass_Name();
                String teacherName = hanziClass.getTeacherName();
                String classObjId = hanziClass.getObjectId();

                Intent intent = new Intent(ClassManagerActivity.this, ClassDetailActivity.class);
                // These keys must match the ones ClassDetailActivity reads.
                intent.putExtra("CLASSCODE", classCode);
                intent.putExtra("SCHOOLNAME", schoolName);
                intent.putExtra("CLASSNAME", className);
                intent.putExtra("TEACHERNAME", teacherName);
                intent.putExtra("CLASSOBJID", classObjId);
                startActivity(intent);
            }
        });


        btnCreateClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ClassManagerActivity.this, CreateClassActivity.class);
                startActivity(intent);
            }
        });

        // 添加返回监听
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up classes created or deleted in the screens started from
        // here.
        getDataFromBmob();
    }

    private void getDataFromBmob() {

        BmobQuery<HanziClass> query = new BmobQuery<>();
        // Depends on a logged-in user; the object id selects the classes owned by this teacher.
        query.addWhereEqualTo("teacherId", BmobUser.getCurrentUser().getObjectId());

        query.findObjects(new FindListener<HanziClass>() {
            @Override
            public void done(List<HanziClass> list, BmobException e) {

                if (e == null) {
                    // On error nothing changes: the previous list and button state stay.
                    hanziClassArrayList = list;

                    classAdapter.changeData(hanziClassArrayList);

                    classCount = hanziClassArrayList.size();

                    // For example, five classes keep the button visible and six hide it.
                    if (classCount > 5) {
                        btnCreateClass.setVisibility(View.GONE);
                    } else {
                        btnCreateClass.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}
