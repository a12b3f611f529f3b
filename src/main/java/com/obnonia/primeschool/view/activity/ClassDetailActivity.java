/*
 * Shows one class's code, school, name and teacher, all taken from intent extras, with no query
 * made here. It also offers actions on the class: delete after confirmation, or open the student
 * list, study record, study statistics or study effort screen. The student list is keyed by the
 * class object id, and the three study screens by the class code under CLASS_CODE.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.HanziClass;

import es.dmoral.toasty.Toasty;

public class ClassDetailActivity extends Activity {

    private TextView txtSchoolName;

    private TextView txtClassName;

    private TextView txtTeacherName;

    private TextView txtClassCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);

        txtClassCode = findViewById(R.id.tv_class_code);
        txtSchoolName = findViewById(R.id.tv_school_name);
        txtClassName = findViewById(R.id.tv_class_name);
        txtTeacherName = findViewById(R.id.tv_teacher_name);

        // Keys match those put by ClassManagerActivity. classCode and classObjId are final because
        // the click listeners capture them.
        final String classCode = getIntent().getStringExtra("CLASSCODE");
        // A missing extra reads as null; the values are only displayed, never checked.
        String schoolName = getIntent().getStringExtra("SCHOOLNAME");
        String className = getIntent().getStringExtra("CLASSNAME");
        String teacherName = getIntent().getStringExtra("TEACHERNAME");

        final String classObjId = getIntent().getStringExtra("CLASSOBJID");

        txtClassCode.setText(classCode);
        txtClassName.setText(className);
        txtSchoolName.setText(schoolName);
        txtTeacherName.setText(teacherName);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_del_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion runs only from the positive button. The negative button has no listener
                // and just closes the dialog.
                new AlertDialog.Builder(ClassDetailActivity.this)
                        .setTitle("确定删除吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // 删除班级
                                HanziClass hanziClass = new HanziClass();
                                // Deleting needs only the object id, so a blank HanziClass
                                // carrying classObjId is enough.
                                hanziClass.setObjectId(classObjId);

                                hanziClass.delete(new UpdateListener() {

                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toasty.success(ClassDetailActivity.this, "删除班级成功").show();

                                            // The dialog is dismissed in both branches. On success
                                            // the activity also finishes, and ClassManagerActivity
                                            // reloads its list in onResume.
                                            dialog.dismiss();

                                            ClassDetailActivity.this.finish();
                                        } else {
                                            Toasty.error(ClassDetailActivity.this, "删除班级失败").show();

                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        })
                        .create().show();
            }
        });


        findViewById(R.id.btn_stu_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取班级学生
                Intent intent = new Intent();
                // The key must match the one ClassStudentListActivity reads; that screen finishes
                // if the id is null or empty.
                intent.putExtra("CLASSOBJID", classObjId);
                Log.e("AAA", "putExtra classObjId = " + classObjId);
                intent.setClass(ClassDetailActivity.this, ClassStudentListActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.btn_cls_study_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The three study screens get the class code, not the object id, under the same
                // key CLASS_CODE.
                intent.putExtra("CLASS_CODE", classCode);
                intent.setClass(ClassDetailActivity.this, ClassStudyRecordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_cls_study_static).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("CLASS_CODE", classCode);
                intent.setClass(ClassDetailActivity.this, ClassStudyStaticActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.btn_cls_study_effort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("CLASS_CODE", classCode);
                intent.setClass(ClassDetailActivity.this, ClassStudyEffortActivity.class);
                startActivity(intent);
            }
        });
    }
}
