/*
 * Signs a teacher in by phone number and SMS code through Bmob. Requesting a code starts a
 * 60-second countdown on the get-code text, typing a six-character code enables the login button,
 * and login() signs in or registers the number before opening TeacherHomeActivity. A receiver
 * registered in onCreate and unregistered in onDestroy reads incoming SMS, takes a six-digit code
 * from messages whose sender contains "1069", fills the code field and calls login() itself. The
 * countdown shares seconds, handler and runnable across the click handler, the request callback
 * and the timer.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.StringUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.utils.UserUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeacherLoginActivity extends BaseActivity {

    private EditText edtUser, edtIdentifyCode;
    private TextView tvGetCode;
    private final String TAG = "TeacherLoginActivity"; //调试用TAG
    private TextView tvStudentLogin;
    private Button btnLogin;

    private SMSReceiver receiver;
    //账户验证状态
    boolean phoneFlag = false, codeFlag = false;

    Handler handler = new Handler();
    //倒数计时秒数
    private int seconds = 60;

    /**
     * Each tick decrements the count and reschedules itself one second later. Starting from 60,
     * the text reads 59 after the first second and 0 after sixty ticks. The next tick sees seconds
     * < 1, restores the label, makes it clickable and resets the count to 60 for the next request.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //控件或handler为空时不再继续计时
            if (tvGetCode == null) {
                return;
            }
            if (handler == null) {
                return;
            }
            if (seconds < 1) {
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                seconds = 60;
            } else {
                seconds--;
                tvGetCode.setText(seconds + "秒");
                handler.postDelayed(runnable, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_login);

        initReceiver();
        initViews();
    }


    private void initReceiver() {
        // Registered for the whole life of the activity and paired with unregisterReceiver in
        // onDestroy.
        receiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //设置优先级
        intentFilter.setPriority(1000);
        //添加接收的广播，值为接收短信的广播
        intentFilter.addAction(SMSReceiver.SMS_RECEIVER_ACTION);
        //广播添加到广播接收器Receiver
        registerReceiver(receiver, intentFilter);
    }

    private void initViews() {
        tvStudentLogin = findViewById(R.id.tv_student_login);
        tvStudentLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to student login hands off to UserUtil.login and closes this screen.
                UserUtil.login(TeacherLoginActivity.this);
                finish();
            }
        });
        edtUser = this.findViewById(R.id.edtUser);
        edtIdentifyCode = this.findViewById(R.id.edtIdentifyCode);
        tvGetCode = this.findViewById(R.id.getIdentifyCode);
        btnLogin = this.findViewById(R.id.btnLog);
        // Stays disabled until afterTextChanged sees both flags set.
        btnLogin.setEnabled(false);

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请短信的权限，否则获得不到短信内容
                checkSMSPermission();
                // The permission request does not block, so the number is validated and the code
                // requested right away, whether or not permission is granted.
                String phoneNumber = edtUser.getText().toString().trim();
                // 验证用户名或手机号
                if (!StringUtil.isMobileNO(phoneNumber)) {
                    ToastUtil.show(getApplicationContext(),
                            "请您输入正确的用户名或手机号");
                    return;
                }
                phoneFlag = true;//手机号已验证通过
                // 倒计时
                tvGetCode.setClickable(false);
                // The first tick is posted a second after the text is set to 60, so the first
                // visible change is 59; setClickable(false) above blocks repeat requests until the
                // countdown restores it.
                tvGetCode.setText("60秒");
                handler.postDelayed(runnable, 1000);// 开启定時器
                // 获取验证码
                BmobSMS.requestSMSCode(phoneNumber, "开心学汉字", new QueryListener<Integer>() {
                    @Override
                    public void done(Integer smsId, BmobException ex) {
                        // Failures set seconds to 0 so the next timer tick restores the get-code
                        // label; error 9016 only gets its own message. phoneFlag stays true either
                        // way.
                        if (ex == null) {// 验证码发送成功
                            ToastUtil.show(getApplicationContext(),
                                    "验证码已发送，请您稍后查收");
                        } else if (ex.getErrorCode() == 9016) {
                            ToastUtil.show(getApplicationContext(),
                                    "无网络连接，请检查您的手机网络");
                            if (seconds > 0) {
                                seconds = 0;
                            }
                        } else {
                            ToastUtil.show(getApplicationContext(),
                                    "获取验证码失败，请重试 ");
                            if (seconds > 0) {
                                seconds = 0;
                            }
                        }
                    }
                });
            }
        });

        edtIdentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = edtIdentifyCode.getText().toString().trim();
                // Any entry of exactly six characters counts here; what the code contains is only
                // checked when login() sends it.
                if (code.length() == 6) {
                    codeFlag = true;
                } else {
                    codeFlag = false;
                }
                // Since phoneFlag is set only when a code is requested, typing a code before
                // requesting one leaves the button disabled.
                btnLogin.setEnabled(phoneFlag && codeFlag);
            }
        });

        // 登陆
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }

    /**
     * Checks the phone and the code length again because the SMS receiver also calls this method,
     * bypassing the button's enabled state.
     */
    private void login() {
        final String phoneNumber = edtUser.getText().toString()
                .trim();
        String code = edtIdentifyCode.getText().toString().trim();
        // 验证用户名或手机号
        if (!StringUtil.isMobileNO(phoneNumber)) {
            ToastUtil.show(getApplicationContext(),
                    "请您输入正确的用户名或手机号");
            return;
        }
        if (code.length() != 6) {// 手机验证码不对
            ToastUtil.show(getApplicationContext(),
                    "非法验证码，请重新输入");
            return;
        }
        if (StringUtil.isMobileNO(phoneNumber)) {
            // Signs in, or creates the account when the number is new, using the SMS code as the
            // credential.
            BmobUser.signOrLoginByMobilePhone(phoneNumber, code, new LogInListener<KaixinUser>() {

                @Override
                public void done(final KaixinUser user, BmobException e) {
                    if (e == null && user != null) {
                        // 登录成功，切换到老师账户的页面
                        // 设置帐号是老师或是学生
                        SPUtil.setIsTeacher(TeacherLoginActivity.this, true);
                        // The local teacher flag is stored before the server update, and the
                        // screen moves on without waiting for the update callback, whose success
                        // is only logged.
                        user.setIsTeacher(true);
                        user.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if(e == null) Log.e(TAG,user.getMobilePhoneNumber() + "set teacher true");
                            }
                        });
                        Intent intent = new Intent(TeacherLoginActivity.this, TeacherHomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {// 登录失败
                        // setClickable(true) re-enables clicks after a failed attempt; 9016 again
                        // gets a message separate from other failures.
                        btnLogin.setClickable(true);
                        if (e.getErrorCode() == 9016) {
                            ToastUtil.show(
                                    getApplicationContext(),
                                    "无网络连接，请检查您的手机网络");
                        } else {
                            ToastUtil.show(
                                    getApplicationContext(),
                                    "登录失败,手机号或验证码错误");
                        }
                    }
                }
            });
        } else {
            ToastUtil.show(getApplicationContext(),
                    "请您输入正确的手机号");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver; without it the receiver would stay
        // registered after this activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * 请求短信权限
     */
    private void checkSMSPermission() {
        // Requests RECEIVE_SMS with request code 1 only when it is not yet granted; without it no
        // SMS reaches the receiver and the code must be typed.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    1);
        }
    }
    //内部广播接收器
    class SMSReceiver extends BroadcastReceiver {
        public static final String SMS_RECEIVER_ACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A long SMS arrives as several PDUs, and the bodies from qualifying senders are
            // joined in order so that a code split across parts can still match.
            StringBuffer sb = new StringBuffer();
            // 接收由SMS传过来的数据
            if (intent.getAction().equals(SMS_RECEIVER_ACTION)) {
                // 获取手机接收到的短信
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // Parts whose sender address lacks "1069" are skipped; if none qualify, the whole
                // broadcast is ignored.
                boolean fromCodeSender = false;
                for (SmsMessage message : messages) {
                    // 判断短信发件人号码是否包含1069
                    if (!message.getOriginatingAddress().contains("1069")) {
                        continue;
                    }
                    fromCodeSender = true;
                    // 可获得短信内容，在这里进行验证码提取
                    sb.append(message.getMessageBody());
                }
                if (fromCodeSender) {
                    // Takes the first run of six digits in the joined text; for example, a body
                    // containing a seven-digit number yields that number's first six digits.
                    Pattern pattern = Pattern.compile("\\d{6}");
                    Matcher matcher = pattern.matcher(sb.toString());
                    if (matcher.find()) {
                        //自动输入短信内容，结合了自动填充和自动登录功能
                        edtIdentifyCode.setText(matcher.group(0));

                        // setText above already fires afterTextChanged and may enable the button,
                        // but login() is called directly so no tap is needed.
                        login();
                    }
                }
            }
        }
    }
}
