/*
 * Lets a signed-in teacher create a class record on the Bmob backend. When the screen opens, a
 * six-digit class code is generated and shown, and the teacher and school fields are filled from
 * the current user. Pressing the create button checks that all three text fields are non-blank,
 * writes the school and teacher names back to the user, and then saves a HanziClass holding the
 * code, the user's objectId and the entered names. A successful save closes the screen, and a
 * failed one shows an error toast and keeps the form open.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.HanziClass;
import com.obnonia.primeschool.model.KaixinUser;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Random;

public class CreateClassActivity extends Activity {

    private TextView txtClassCode; //班级代码

    private EditText edtClassName; //班级名称
    private EditText edtSchoolName; //学校名称
    private EditText edtTeacherName; //教师姓名

    private Button btnNewClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);

        //获取教师信息
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);


        //是否登录
        if (kaixinUser == null) {
            // With no signed-in user the screen closes at once; the return matters because every
            // later step dereferences the user.
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //生成班级代码
        final String classCode = getSixNumStr();
        // The code is generated once per screen and captured as a final local, so every press of
        // the button saves this same value. getSixNumStr may also close the screen later if the
        // backend already holds the code.
        txtClassCode = findViewById(R.id.txt_class_code);
        txtClassCode.setText(classCode);

        edtClassName = findViewById(R.id.edt_class_name);

        //教师姓名
        edtTeacherName = findViewById(R.id.edt_teacher_name);
        // The field is filled only when the stored name is non-empty, so a blank profile leaves
        // the field untouched.
        String teacherName = kaixinUser.getTruename();
        if (teacherName != null && teacherName.length() > 0) {
            edtTeacherName.setText(teacherName);
        }

        //学校名称
        edtSchoolName = findViewById(R.id.edt_school_name);
        final String schoolName = kaixinUser.getSchoolName();
        if (schoolName != null && schoolName.length() > 0) {
            edtSchoolName.setText(schoolName);
        }

        // 创建班级按钮
        btnNewClass = findViewById(R.id.btn_new_class);
        btnNewClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed only for the emptiness test, so the untrimmed text is what
                // gets saved: " 3A " is stored with its spaces. Checks run in the order class,
                // school, teacher, and the first blank field stops the press with its own toast.
                final String className = edtClassName.getText().toString();
                if (className == null || className.trim().length() == 0) {

                    Toasty.error(CreateClassActivity.this, "请输入班级名称").show();

                    return;
                }

                final String schoolName = edtSchoolName.getText().toString();
                if (schoolName == null || schoolName.trim().length() == 0) {
                    Toasty.error(CreateClassActivity.this, "请输入学校名称").show();
                    return;
                }

                final String teacherName = edtTeacherName.getText().toString();
                if (teacherName == null || teacherName.trim().length() == 0) {
                    Toasty.error(CreateClassActivity.this, "请输入教师姓名").show();
                    return;

                }
                // The profile is updated from the form before the class is saved; the update is
                // asynchronous and its outcome is not checked, so the class save starts whatever
                // the update's result.
                kaixinUser.setSchoolName(schoolName);
                kaixinUser.setTruename(teacherName);
                kaixinUser.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {


                    }
                });


                HanziClass hanziClass = new HanziClass();
                hanziClass.setClass_Code(classCode);
                // The class is linked to the teacher through the user's objectId rather than a
                // name.
                hanziClass.setTeacherId(kaixinUser.getObjectId());

                hanziClass.setClass_Name(className);
                hanziClass.setSchoolName(schoolName);
                hanziClass.setTeacherName(teacherName);

                // The save callback decides the outcome: a null exception shows a success toast
                // and closes the screen, and any exception keeps the form open so the teacher can
                // press again.
                hanziClass.save(new SaveListener<String>() {
                    @Override
                    public void done(String objectId, BmobException e) {
                        if (e == null) {
                            Toasty.success(CreateClassActivity.this, "班级创建成功").show();

                            finish();

                        } else {
                            Toasty.error(CreateClassActivity.this, "班级创建失败").show();

                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the code from six independent picks out of the ten digits, so leading zeros survive
     * (e.g. "047205") and there are 1,000,000 possible codes. The string is returned before the
     * uniqueness check finishes. That check runs in the background, limited to one row, and
     * finishes the activity if a class with the same class_Code exists; a query error leaves the
     * screen open.
     */
    public String getSixNumStr() {
        String source = "0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(source.charAt(new Random().nextInt(source.length())));
        }

        //处理网络请求
        BmobQuery<HanziClass> query = new BmobQuery<>();

        //查询是否已有相同的班级代码
        query.addWhereEqualTo("class_Code", sb.toString());

        query.setLimit(1);
        query.findObjects(new FindListener<HanziClass>() {
            @Override
            public void done(List<HanziClass> list, BmobException e) {
                if (e == null) {
                    if (list != null &&
                            list.size() > 0) {

                        //不做任何操作了，直接销毁当前的Activity；
                        finish();

                    }
                }
            }
        });
        return sb.toString();
    }
}
