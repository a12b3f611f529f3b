/*
 * Signs a user in with a phone number and a six-digit SMS code through Bmob. Tapping the code link
 * checks the number and the agreement box, starts a 60-second countdown on a main-thread Handler,
 * and requests the SMS. A TextWatcher on the code field enables the login button once a code has
 * been requested and six characters are typed. Login calls Bmob's sign-or-login, and on success
 * loginSuccess starts syncing profile, points, membership and study data. The screen then stays
 * open until a String user id arrives on the login EventBus that matches the current user.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.pay.OrderUtil;
import com.obnonia.primeschool.utils.EventBusUtil;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.StringUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.utils.UserUtil;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号验证码登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText edtUser;
    private EditText edtIdentifyCode;
    private TextView tvGetCode;

    private Button btnLogin;
    private CheckBox cb_agree;
    private TextView tv_user_agreement;
    private TextView tvTeacherLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered here and unregistered in onDestroy, so onSyncFinish receives login-bus events
        // only while this activity exists.
        EventBusUtil.getLoginBus().register(this);

        initViews();
    }

    private void initViews() {

        cb_agree = findViewById(R.id.cb_agree);
        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("EXTRA_URL", "http://agreement.example/user-agreement.html");
            intent.putExtra("EXTRA_TITLE", "开心学汉字用户协议和隐私保护政策");
            startActivity(intent);
        });


        tvTeacherLogin = findViewById(R.id.tv_teacher_login);
        tvTeacherLogin.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, TeacherLoginActivity.class);
            startActivity(intent);
            // Finishing here means pressing back on the teacher login screen does not return to
            // this one.
            finish();
        });
        findViewById(R.id.tv_register).setOnClickListener(v -> startActivity(new Intent(this, RegActivity.class)));
        findViewById(R.id.tv_forget_password).setOnClickListener(v -> startActivity(new Intent(this, ForgetActivity.class)));


        edtUser = findViewById(R.id.edtUser);
        edtIdentifyCode = findViewById(R.id.edtIdentifyCode);
        tvGetCode = findViewById(R.id.getIdentifyCode);
        btnLogin = findViewById(R.id.btnLog);
        // Starts disabled; only the code-field watcher below turns it on.
        btnLogin.setEnabled(false);

        /*
         * 点击获取验证码，先检查文本框是手机号并已同意协议。
         * 然后开始倒计时并发送验证码。
         * */
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = edtUser.getText().toString().trim();

                if (!StringUtil.isMobileNO(userName)) {
                    ToastUtil.show(getApplicationContext(), "请您输入正确的用户名或手机号");
                    return;
                }

                if (!cb_agree.isChecked()) {
                    Toasty.warning(LoginActivity.this, "请您仔细阅读并慎重决定是否同意用户协议和隐私政策").show();
                    return;
                }
                // Once any code request passes the checks, phoneFlag stays true for the life of
                // the activity, so later enabling of the login button depends only on the code
                // length.
                phoneFlag = true;
                tvGetCode.setClickable(false);
                tvGetCode.setText("60秒");
                // The label already reads 60秒, so the first tick one second later shows 59 and
                // each later tick counts down until seconds drops below 1.
                handler.postDelayed(runnable, 1000);

                BmobSMS.requestSMSCode(userName, "开心学汉字", new QueryListener<Integer>() {
                    @Override
                    public void done(Integer smsId, BmobException ex) {
                        // The code treats error code 9016 as a missing network connection. Both
                        // failure branches below end the countdown early.
                        if (ex == null) {//验证码发送成功
                            ToastUtil.show(getApplicationContext(), "验证码已发送，请您稍后查收");
                        } else if (ex.getErrorCode() == 9016) {
                            ToastUtil.show(getApplicationContext(), "无网络连接，请检查您的手机网络");
                            // Setting seconds to 0 makes the next tick reset the label and make
                            // the link clickable. For example, a failure with 45 seconds left
                            // re-enables the link about a second later instead of after 45 more.
                            if (seconds > 0) {
                                seconds = 0;
                            }
                        } else {//发送验证码失败
                            ToastUtil.show(getApplicationContext(), "获取验证码失败，请重试 ");
                            if (seconds > 0) {
                                seconds = 0;
                            }
                        }
                    }
                });
            }

        });


        //edtIdentifyCode 的监听事件
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String identifycode = edtIdentifyCode.getText().toString().trim();
                // Only the length is checked here; whether the code is correct is decided by the
                // sign-or-login call.
                if (identifycode.length() == 6) {
                    codeFlag = true;
                } else {
                    codeFlag = false;
                }

                // This is re-evaluated on every edit of the code field. For example, deleting one
                // digit of a six-digit code disables the button again.
                if (phoneFlag && codeFlag) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        };
        edtIdentifyCode.addTextChangedListener(watcher);
        /*
         * 登录按钮的处理
         * */
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cb_agree.isChecked()) {
                    Toasty.warning(LoginActivity.this, "请您仔细阅读并慎重决定是否同意用户协议和隐私政策").show();
                    return;
                }
                // Agreement is saved only when a login is attempted with the box checked.
                if (cb_agree.isChecked()) {
                    SPUtil.saveAgree(LoginActivity.this);
                }

                login();

            }
        });
    }

    /**
     * 获取验证码后倒计时60秒
     **/
    boolean phoneFlag = false;
    /**
     * These two flags gate btnLogin: phoneFlag is set by a code request, codeFlag by the watcher.
     */
    boolean codeFlag = false;
    /**
     * It is created while the activity is constructed on the main thread, so the countdown runs on
     * the main looper and the runnable can update views.
     */
    Handler handler = new Handler();
    /**
     * Counts the seconds left in the countdown. It is reset to 60 whenever the countdown ends, so
     * the next request gets a full minute.
     */
    private int seconds = 60;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            if (tvGetCode == null) {
                return;
            }
            if (handler == null) {
                return;
            }
            // A value of 0 here comes either from counting down or from a failed SMS request.
            if (seconds < 1) {
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                seconds = 60;
                return;
            }
            seconds--;
            tvGetCode.setText(seconds + "秒");
            handler.postDelayed(this, 1000);
        }
    };


    /*
     * 登录的处理
     * */
    private void login() {
        //获取手机号和验证码
        final String userName = edtUser.getText().toString().trim();
        // The activity does not finish after a successful login; only onSyncFinish closes it.
        String identifycode = edtIdentifyCode.getText().toString().trim();

        if (!StringUtil.isMobileNO(userName)) {
            ToastUtil.show(getApplicationContext(), "请您输入正确的用户名或手机号");
            return;
        }
        // The watcher already requires six characters, so this is a second check before the
        // network call.
        if (identifycode.length() != 6) {
            ToastUtil.show(getApplicationContext(), "非法验证码，请重新输入");
            return;
        }


        if (StringUtil.isMobileNO(userName)) {//手机号提交验证码，走Bmob短信登录专用接口
            // Bmob creates an account for a new number or logs in an existing one, and returns the
            // user as KaixinUser.
            BmobUser.signOrLoginByMobilePhone(userName, identifycode, new LogInListener<KaixinUser>() {
                @Override
                public void done(KaixinUser kaixinUser, BmobException e) {
                    if (e == null) {
                        loginSuccess(kaixinUser);
                    } else {
                        // The button is made clickable again on failure so the user can retry with
                        // a corrected code.
                        btnLogin.setClickable(true);
                        if (e.getErrorCode() == 9016) {
                            ToastUtil.show(getApplicationContext(), "无网络连接，请检查您的手机网络");
                        } else {
                            ToastUtil.show(getApplicationContext(), "登录失败,手机号或验证码错误");
                        }
                    }
                }
            });

        } else {//其余一律提示输入正确的手机号
            ToastUtil.show(getApplicationContext(), "请您输入正确的手机号");
        }

    }

    /**
     * 登录成功，一系列后续处理
     */
    private void loginSuccess(BmobUser bmobUser) {

        // A null user stops all follow-up work, and the screen stays open.
        if (bmobUser == null) {
            return;
        }
        // The session is marked as a student session before any data is fetched.
        SPUtil.setIsTeacher(LoginActivity.this, false);

        WordStudyStatusUtil.getWordStudyStatusFromBmob(LoginActivity.this);
        JiFenUtil.addLogInJifen(LoginActivity.this);
        ToastUtil.show(getApplicationContext(), "登录成功");
        //同步会员
        OrderUtil.queryVip(getApplicationContext());


        // Both local sync calls below are keyed by this server object id.
        String objectId = bmobUser.getObjectId();
        DataHandle dataHandle = DataHandle.getInstance();
        //同步用户积分到本地
        dataHandle.syncCreditFromServer(objectId);
        //同步学习记录
        dataHandle.syncStudyDetailFromServer(objectId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.getLoginBus().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so finish() runs there. Events carrying
     * any other user id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(String userId) {
        if (UserUtil.getUserId().equals(userId)) {
            finish();
        }
    }

}
