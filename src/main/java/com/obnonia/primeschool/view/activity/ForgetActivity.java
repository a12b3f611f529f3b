/*
 * Resets a password through an SMS code. Tapping the verify label first checks with a BmobQuery
 * that the typed mobile number belongs to a registered user. It then requests a code and starts a
 * 60-second countdown on the label, driven by runnable through handler. The reset button checks
 * that both password fields match and that a code was typed, then calls
 * BmobUser.resetPasswordBySMSCode and closes the screen two seconds after success. seconds is
 * shared between the countdown and the SMS callback, which sets it to zero on failure so the label
 * is restored on the next tick.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.StringUtil;
import com.obnonia.primeschool.utils.ToastUtil;

import java.util.List;

public class ForgetActivity extends Activity {

    private TextView tvVerify;
    private EditText edtPhoneNumber, edtVerifyCode;
    private EditText edtPassword, edtConfirm;
    private Button btnReset;
    private String number;
    Handler handler = new Handler();
    /**
     * Seconds left in the countdown; it is 60 at rest and set back to 60 when the countdown ends.
     */
    private int seconds = 60;
    /**
     * Each run decrements seconds, shows it on the label and reposts itself one second later.
     * Starting from 60 it shows 59 down to 0, and on the following run it restores the label,
     * makes it clickable and stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (tvVerify == null) return;
            if (handler == null) return;

            if (seconds < 1) {
                //因为设置了为不可点击,所以必须要手动设为可点击
                tvVerify.setText("获取验证码");
                tvVerify.setClickable(true);
                seconds = 60;

                return;
            }
            seconds--;
            tvVerify.setText(seconds + "秒");
            handler.postDelayed(runnable, 1000);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setTitle("重置密码");

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_roll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtVerifyCode = findViewById(R.id.edtSmsCode);
        tvVerify = findViewById(R.id.tvVerify);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirm = findViewById(R.id.edtConfirm);
        btnReset = findViewById(R.id.btnmodify);

        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = edtPhoneNumber.getText().toString();
                // The number is validated locally before any network request is made.
                if (!StringUtil.isMobileNO(number)) {
                    ToastUtil.show(getApplicationContext(), "请您输入正确的手机号");
                    return;
                }

                BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
                query.addWhereEqualTo("mobilePhoneNumber", number);
                // One row is enough, because the code only needs to know whether the number is
                // registered.
                query.setLimit(1);
                query.findObjects(new FindListener<BmobUser>() {
                    @Override
                    public void done(List<BmobUser> list, BmobException e) {
                        if (e == null) {
                            if (list == null || list.size() == 0) {
                                ToastUtil.show(getApplicationContext(), "该号码还未注册,请您注册");
                            } else {
                                getVerifyCode();
                            }
                        } else {
                            ToastUtil.show(ForgetActivity.this, e.getMessage());
                        }
                    }
                });
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = edtPassword.getText().toString();
                String confirm = edtConfirm.getText().toString();
                // The two fields are only compared with each other, so two matching empty fields
                // pass this check.
                if (!pass.equals(confirm)) {
                    ToastUtil.show(getApplicationContext(), "两次输入的密码不一致，请重新设置");
                    return;
                }
                String code = edtVerifyCode.getText().toString();
                if (code.length() == 0) {
                    ToastUtil.show(getApplicationContext(), "请输入验证码");
                    return;
                }
                // The button stays disabled while the request is in flight. It is re-enabled only
                // on failure, so after a success it stays disabled until the activity finishes.
                btnReset.setClickable(false);
                // Only the typed code and the new password are sent; the phone number is not
                // passed to this call.
                BmobUser.resetPasswordBySMSCode(code, pass, new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            ToastUtil.show(getApplicationContext(), "密码重置成功");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else {
                            ToastUtil.show(getApplicationContext(), "密码重置失败");
                            btnReset.setClickable(true);
                        }
                    }
                });

            }
        });
    }

    private void getVerifyCode() {

        // The label is disabled and the countdown started before the SMS request returns, so
        // repeated taps cannot send another request during the countdown.
        tvVerify.setClickable(false);
        tvVerify.setText(60 + "秒");
        handler.postDelayed(runnable, 1000);
        BmobSMS.requestSMSCode(number, "开心学汉字", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if (e == null) {
                    ToastUtil.show(getApplicationContext(), "验证码已发送，请您稍后查收");
                } else {
                    // Error code 9016 gets its own toast. On any failure, seconds is set to 0 so
                    // the next countdown tick restores the label at once and the user can retry
                    // without waiting the full minute.
                    if (e.getErrorCode() == 9016) {
                        ToastUtil.show(getApplicationContext(), "无网络连接，请检查您的手机网络");
                        if (seconds > 0)
                            seconds = 0;
                    } else {
                        ToastUtil.show(getApplicationContext(), "获取验证码失败，请重试 " + e.getMessage());
                        if (seconds > 0)
                            seconds = 0;
                    }
                }
            }
        });

    }
}
