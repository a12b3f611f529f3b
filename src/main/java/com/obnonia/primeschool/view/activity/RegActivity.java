/*
 * Registers a new account by phone number: the user requests an SMS code, fills in a user name, a
 * password and an optional introducer phone number, then submits. Submitting validates the inputs
 * and checks that the introducer matches a registered phone number. It then verifies the SMS code
 * and signs up a KaixinUser with the number captured when the code was requested. After a
 * successful sign-up the introducer is granted VIP days based on how many users name them, a
 * RecomRecord is saved, and the screen closes two seconds later.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.RecomRecord;
import com.obnonia.primeschool.pay.OrderUtil;
import com.obnonia.primeschool.utils.StringUtil;
import com.obnonia.primeschool.utils.ToastUtil;

public class RegActivity extends BaseActivity {
	private EditText edtPhoneNumber;
	private EditText edtVerifyCode;
	private TextView tvVerify;
	private EditText edtUser;
	private EditText edtPassword;
	private EditText edtIntroducer;
	private Button btnReg;
	/**
	 * Shared by the resend countdown runnable and the delayed finish after sign-up.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		this.setTitle("用户注册");
		initViews();
	}

	private void initViews() {
		edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
		edtVerifyCode = findViewById(R.id.edtVerifyCode);
		tvVerify = findViewById(R.id.tvVerify);
		edtUser = findViewById(R.id.edtUser);
		edtPassword = findViewById(R.id.edtPassword);
		edtIntroducer = findViewById(R.id.edtIntroducer);
		btnReg = findViewById(R.id.btnReg);

		tvVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in a field so that registration later uses exactly this number, not
				// whatever the phone box holds when the user submits.
				phoneNumber = edtPhoneNumber.getText().toString().trim();
				if (StringUtil.isMobileNO(phoneNumber)) {
					// Disables the link and starts the countdown before the SMS request returns;
					// the runnable re-enables it once seconds drops below 1, about 61 seconds
					// later.
					tvVerify.setClickable(false);
					tvVerify.setText("60秒");
					handler.postDelayed(runnable, 1000);
					BmobSMS.requestSMSCode(phoneNumber, "开心学汉字",
							new QueryListener<Integer>() {
								@Override
								public void done(Integer integer, BmobException e) {
									if (e == null) {
										ToastUtil.show(getApplicationContext(), "验证码已发送，请您稍后查收");
									} else if (e.getErrorCode() == 9016) {
										ToastUtil.show(getApplicationContext(), "无网络连接，请检查您的手机网络");
										// Setting seconds to 0 makes the next countdown tick
										// restore the label and clickability at once instead of
										// waiting out the full minute.
										if (seconds > 0)
											seconds = 0;
									} else {
										ToastUtil.show(getApplicationContext(), "获取验证码失败，请重试 ");
										if (seconds > 0)
											seconds = 0;
									}
								}
							});
				} else {
					ToastUtil.show(getApplicationContext(), "请您输入正确的手机号");
				}
			}
		});

		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = edtUser.getText().toString().trim();
				final String password = edtPassword.getText().toString();
				final String introducer = edtIntroducer.getText().toString().trim();
				final String smscode = edtVerifyCode.getText().toString();
				// Checks run in this order and stop at the first failure, so only one message is
				// shown per tap.
				if (!StringUtil.isValidUserName(username)) {
					ToastUtil.show(getApplicationContext(), "用户名不能少于5位,以字母开头且仅包含字母或数字，请您重新输入");
					return;
				} else if (!StringUtil.isValidPassword(password)) {
					ToastUtil.show(getApplicationContext(), "密码不能少于5位，请您重新设置");
					return;
				} else if (smscode.length() == 0) {
					ToastUtil.show(getApplicationContext(), "请您输入验证码");
					return;
				}
				if (!TextUtils.isEmpty(introducer)) {
					BmobQuery<BmobUser> query = new BmobQuery<>();
					query.addWhereEqualTo("mobilePhoneNumber", introducer);
					// The query error is not inspected: a null or zero count blocks registration
					// with the wrong-introducer message, even when the query itself failed.
					query.count(BmobUser.class, new CountListener() {
						@Override
						public void done(Integer count, BmobException e) {
							if (count != null && count.intValue() > 0) {
								verifySmsCode(username, password, introducer, smscode);
							} else {
								ToastUtil.show(getApplicationContext(), "推荐人号码错误，请您重新输入");
							}
						}
					});
				} else {
					verifySmsCode(username, password, introducer, smscode);
				}
			}

			private void verifySmsCode(String username, String password,
					String introducer, String smscode) {
				// Kept disabled for the whole asynchronous verify and sign-up chain so a second
				// tap cannot submit twice; each failure path re-enables it, and on success it
				// stays off until the activity finishes.
				btnReg.setClickable(false);
				final KaixinUser user = new KaixinUser();
				user.setUsername(username);
				user.setMobilePhoneNumber(phoneNumber);
				user.setPassword(password);
				// Marked verified before the check, but the user is only signed up after
				// verifySmsCode reports no error.
				user.setMobilePhoneNumberVerified(true);

				user.setIntroducer(introducer);
				BmobSMS.verifySmsCode(phoneNumber, smscode, new UpdateListener() {
					@Override
					public void done(BmobException e) {
						if (e == null) {
							signUpUser(user);
						} else {
							ToastUtil.show(getApplicationContext(), "验证码错误");
							btnReg.setClickable(true);
						}
					}
				});
			}
		});

		findViewById(R.id.tv_user_protocal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(getApplicationContext(),WebActivity.class)
						.putExtra("extraTitle", "用户协议")
						.putExtra("extraWebUrl", "http://app.example/agreement.html");

				startActivity(webIntent);
			}
		});
	}

	private void signUpUser(BmobUser user) {
		user.signUp(new SaveListener<BmobUser>() {
			@Override
			public void done(BmobUser user, BmobException e) {
				if (e == null) {
					final KaixinUser kxUser = BmobUser.getCurrentUser(KaixinUser.class);
					ToastUtil.show(getApplicationContext(), "注册成功");
					System.out.println("手机号码  = " + kxUser.getMobilePhoneNumber());
					System.out.println("推荐号码 = " + kxUser.getIntroducer());
					// Reward the introducer with VIP days based on how many users they have introduced
					if (!TextUtils.isEmpty(kxUser.getIntroducer()) && !kxUser.getIntroducer().equals(kxUser.getMobilePhoneNumber())) {
						final BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
						// Counts every user record whose introducer field equals this introducer's
						// number.
						query.addWhereEqualTo("introducer", kxUser.getIntroducer());
						query.count(BmobUser.class, new CountListener() {
							@Override
							public void done(Integer count, BmobException e) {
								if (e == null) {
									// Seven days per referral, but any total of 28 or more becomes
									// 30: a count of 3 gives 21, a count of 4 gives 28 and then
									// 30, and a count of 10 also gives 30.
									int days = count.intValue() * 7;
									if (days >= 28)
										days = 30;
									OrderUtil.saveVipToBmob(RegActivity.this,kxUser.getIntroducer(),days,1);
									// Records who referred whom with the count and days just
									// granted; a failed save is only logged.
									saveRecomRecord(kxUser, count.intValue(), days);
								}
							}

							private void saveRecomRecord(KaixinUser kxUser, int count, int days) {
								RecomRecord record = new RecomRecord();
								record.setPresenterPhoneNum(kxUser.getIntroducer());
								record.setPresenteePhoneNum(kxUser.getMobilePhoneNumber());
								record.setCount(count);
								record.setDays(days);
								record.save(new SaveListener<String>() {
									@Override
									public void done(String objectId, BmobException e) {
										if (e != null) {
											Log.w("saveRecomRecord", e.getMessage());
										}
									}
								});
							}
						});
					}
					// The delay gives the success toast time to show before closing, and the
					// register button stays disabled meanwhile.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RegActivity.this.finish();
						}
					}, 2000);
				} else {
					ToastUtil.show(getApplicationContext(), e.getMessage());
					btnReg.setClickable(true);
				}
			}
		});
	}

	private int seconds = 60;
	private String phoneNumber;
	/**
	 * Each tick with seconds at 1 or more decrements it, shows the remaining count and reposts
	 * itself one second later. The tick that finds 0 restores the label, re-enables the link and
	 * resets seconds to 60 for the next request.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Stops the chain without reposting if the view or the handler is unset.
			if (tvVerify == null)
				return;
			if (handler == null)
				return;
			if (seconds < 1) {
				tvVerify.setText("获取验证码");
				tvVerify.setClickable(true);
				seconds = 60;
			} else {
				seconds--;
				tvVerify.setText(seconds+"秒");
				handler.postDelayed(this, 1000);
			}
		}
	};
}
