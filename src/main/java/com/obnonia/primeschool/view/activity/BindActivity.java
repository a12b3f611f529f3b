/*
 * Shows the student binding form. onCreate inflates the layout and looks up the name, ID-card and
 * password fields. onResume then fills the name field from the stored nickname, or shows a hint if
 * there is none. The close control opens the book study screen for book 1 and finishes this form,
 * rather than just going back.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.KSyncStudyDetailUtil;

/**
 * 绑定学生信息
 */
public class BindActivity extends Activity {

    private EditText mEdtNickName, mEdtIdCard, mEdtPassword; // 三个输入框
    private Button mBtnBind; // 绑定按钮
    private LinearLayout mCloseLayout; // 关闭当前页面按钮

    private final String BIND_URL_HEAD = "http://school.example:80/api/student_idcard_bind"; // 绑定提交地址
    private final boolean mIsBinding = false; // 是否正在绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        // The fields must be looked up here, because onResume runs after onCreate and writes into
        // mEdtNickName.
        initEditTexts();
        initCloseBtn();
    }

    private void initCloseBtn(){
        mCloseLayout = findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindActivity.this, BookStudyActivity.class);
                // A nonzero ID is needed because BookStudyActivity finishes at once when its book
                // ID extra is 0 or missing.
                intent.putExtra(BookStudyActivity.EXTRA_BOOK_ID, 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing removes this form, so backing out of the book screen does not come
                // back here.
                finish();
            }
        });
    }

    private void initEditTexts() {
        mEdtNickName = findViewById(R.id.register_nickname);
        mEdtIdCard = findViewById(R.id.register_card);
        mEdtPassword = findViewById(R.id.register_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String nickName = KSyncStudyDetailUtil.getNickName(this);
        // Null, the placeholder "NO_NAME_SETED" and an empty string all count as no saved name, so
        // only the hint is set. Any other value is put in as text.
        if (nickName == null || nickName.equals("NO_NAME_SETED")
                || nickName.length() <= 0) {
            mEdtNickName.setHint("请输入姓名");
        } else {
            mEdtNickName.setText(nickName);
        }
    }

}
