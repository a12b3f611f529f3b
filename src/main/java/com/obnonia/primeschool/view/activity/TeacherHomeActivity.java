/*
 * Home screen for a logged-in teacher: it shows the current Bmob user's phone number and leads to
 * the profile editor, class management or logout. Class management depends on
 * SPUtil.getHasPayedForClass and sends the teacher to PayForClassActivity whenever it returns
 * false. Logout clears the Bmob session and opens MainActivity.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.SPUtil;

public class TeacherHomeActivity extends Activity {

    private TextView txtTeacherPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_home);

        // initView
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.btn_teacher_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注销退出老师帐号，跳转到登陆页面
                BmobUser.logOut();
                // finish after starting MainActivity removes this screen, so Back from
                // MainActivity does not return to the logged-out home.
                Intent intent = new Intent(TeacherHomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        txtTeacherPhone = this.findViewById(R.id.txt_teacher_phone);

        // The phone number is read once from the cached session in onCreate, so it is not
        // refreshed when returning from TeacherInfoActivity.
        BmobUser user = BmobUser.getCurrentUser();
        String phone = user.getMobilePhoneNumber();
        txtTeacherPhone.setText(phone);

        this.findViewById(R.id.ll_jiaoshiziliao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TeacherHomeActivity.this, TeacherInfoActivity.class);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.ll_banjiguanli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on every tap, so a change made while this screen is open takes
                // effect on the next tap.
                if(SPUtil.getHasPayedForClass(TeacherHomeActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(TeacherHomeActivity.this, ClassManagerActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(TeacherHomeActivity.this, PayForClassActivity.class);
                    startActivity(intent);
                }

            }
        });

    }
}
