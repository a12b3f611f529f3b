/*
 * Feedback form. The submit button trims the text and rejects empty input with a toast. Otherwise
 * it saves a Feedback row to Bmob with the current KaixinUser attached. The save is asynchronous:
 * its callback either shows a failure toast and keeps the form open, or thanks the user and
 * finishes.
 */
package com.obnonia.primeschool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Feedback;
import com.obnonia.primeschool.model.KaixinUser;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/**
 * 用户反馈：写下意见后提交，存进 Feedback 表（带上已登录的用户），存好后道谢并关闭。
 */
public class UserFeedbackActivity extends BaseActivity {

    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        contentEt = findViewById(R.id.et_feedback_content);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so whitespace-only input counts as empty and surrounding spaces are not
        // stored.
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Feedback feedback = new Feedback();
        // No login check is made here. With nobody logged in, the user field is set to null and
        // the save still proceeds.
        feedback.setKaixinUser(BmobUser.getCurrentUser(KaixinUser.class));
        feedback.setContent(content);
        feedback.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // On failure the screen stays open with the text still in the field, so the user
                // can tap submit again.
                if (e != null) {
                    Toast.makeText(UserFeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(UserFeedbackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful save.
                finish();
            }
        });
    }
}
