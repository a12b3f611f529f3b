/*
 * Profile editor for the logged-in teacher: it loads the current KaixinUser from the Bmob session
 * and prefills the name, school name and school address fields. On save it writes the entered
 * values back with an asynchronous update. The screen closes itself at once when no user is logged
 * in, and again after a successful save. A failed save shows an error toast and keeps the edits on
 * screen for another try.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;

import es.dmoral.toasty.Toasty;

public class TeacherInfoActivity extends Activity {
    private Button btnTeacherInfoSave;

    private EditText edtTeacherName;
    private EditText edtSchoolName;
    private EditText edtSchoolAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_info);

        // initView
        edtTeacherName = this.findViewById(R.id.edt_teacher_name);
        edtSchoolName = this.findViewById(R.id.edt_school_name);
        edtSchoolAddress = this.findViewById(R.id.edt_school_address);

        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once and captured by the save listener, so the save changes this same object.
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        // Returning here also skips wiring the save button, so nothing below runs without a user.
        if(kaixinUser == null) {
            finish();
            return;
        }
        String name = kaixinUser.getTruename();
        // An empty or missing stored value leaves the field untouched.
        if(name != null && name.length() > 0 ) {
            edtTeacherName.setText(name);
        }
        String schoolName = kaixinUser.getSchoolName();
        if(schoolName != null && schoolName.length() > 0) {
            edtSchoolName.setText(schoolName);
        }
        String schoolAddress = kaixinUser.getSchoolAddress();
        if(schoolAddress != null && schoolAddress.length() > 0) {
            edtSchoolAddress.setText(schoolAddress);
        }

        btnTeacherInfoSave = this.findViewById(R.id.btn_teacher_info_save);
        btnTeacherInfoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_name = edtTeacherName.getText().toString();
                // Only non-empty inputs overwrite the stored value, so clearing a field and saving
                // keeps the old value; for example, an emptied school address still leaves the
                // previous address on the server.
                if(new_name != null && new_name.length()>0) {
                    kaixinUser.setTruename(new_name);
                }
                String new_schoolName = edtSchoolName.getText().toString();
                if( new_schoolName != null && new_schoolName.length()>0) {
                    kaixinUser.setSchoolName(new_schoolName);
                }
                String new_schoolAddress = edtSchoolAddress.getText().toString();
                if( new_schoolAddress != null && new_schoolAddress.length() > 0) {
                    kaixinUser.setSchoolAddress(new_schoolAddress);
                }
                // The update is sent even when nothing changed, and finish waits for the callback
                // so the toast reflects the real result.
                kaixinUser.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e == null) {
                            Toasty.success(TeacherInfoActivity.this,"教师信息更新成功").show();
                            finish();
                        } else {
                            Toasty.error(TeacherInfoActivity.this,"教师信息更新失败").show();
                        }
                    }
                });
            }
        });

    }
}
