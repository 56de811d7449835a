/*
 * Runs the reset-password screen, which serves both the change and the recover form depending on
 * the "func" extra. The user asks for an SMS code, then submits phone, new password twice and the
 * code. A valid submit runs a chain of server calls: checkCode verifies the code, on success
 * modifyPassword sends the change, and on success resetSuccess offers a login dialog. Each step
 * sets the shared MainServer singleton's listener just before its request. The phone, password and
 * code fields hold the last values read from the inputs, and later steps reuse them.
 */
package com.melvivik.mpzhy.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.ConfirmListener;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AbsActivity {
	private TextView fanhui;
	private EditText etPhone;
	private EditText etPw1;
	private EditText etPw2;
	private EditText etCode;
	private LinearLayout getCode;

	private String phone;
	private String password1;
	private String password2;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		Bundle extras = getIntent().getExtras();
		int func = extras.getInt("func");

		// A func of 1 gives the change-password title; any other value gives the recover-password
		// title.
		String title = func == 1 ? "更改密码" : "找回密码";
		TextView t = (TextView) findViewById(R.id.title);
		t.setText(title);
		Button leftBt = (Button) findViewById(R.id.left_bt);
		leftBt.setVisibility(View.GONE);

		fanhui = (TextView) findViewById(R.id.fanhui);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etPhone = (EditText) findViewById(R.id.editText4);
		etPw1 = (EditText) findViewById(R.id.editText1);
		etPw2 = (EditText) findViewById(R.id.editText2);
		etCode = (EditText) findViewById(R.id.editText3);
		getCode = (LinearLayout) findViewById(R.id.getCode);
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty phone blocks the code request here; the format check with isMobile
				// happens only in submit.
				phone = etPhone.getText().toString();
				password1 = etPw1.getText().toString();
				password2 = etPw2.getText().toString();
				if (phone.equals("")) {
					showAlert("请输入手机号码！");
					etPhone.requestFocus();
					return;
				} else {
					getCode();
				}
			}

		});
		Button submit = (Button) findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with an alert, usually focusing
	 * the offending field. For example, a well-formed phone with matching passwords but an empty
	 * code stops at the last check. checkCode runs only when every check passes.
	 */
	private void submit() {
		phone = etPhone.getText().toString();
		password1 = etPw1.getText().toString();
		password2 = etPw2.getText().toString();
		code = etCode.getText().toString();

		if (phone.equals("")) {
			showAlert("请输入手机号码！");
			etPhone.requestFocus();
			return;
		} else if (!isMobile(phone)) {
			showAlert("手机号码格式不正确！");
			etPhone.requestFocus();
			return;
		} else if (password1.equals("")) {
			showAlert("请输入密码！");
			etPw1.requestFocus();
			return;
		} else if (password2.equals("")) {
			showAlert("请确认密码！");
			etPw2.requestFocus();
			return;
		} else if (!password2.equals(password1)) {
			showAlert("两次密码不一致！");
			return;
		} else if (code.equals("")) {
			showAlert("请输入验证码！");
			etCode.requestFocus();
			return;
		}

		checkCode();
	}

	/**
	 * Requests an SMS code for the current phone value. Success needs the top-level "result" to be
	 * the string "true" and data.result to parse to 1; anything else, including a JSONException,
	 * shows the failure alert.
	 */
	private void getCode() {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			public void requestSuccess(String str) {
				System.out.println(str);
				boolean bSentCode = false;
				try {
					JSONObject json = new JSONObject(str);
					if (json != null) {
						String result = json.getString("result");
						if (result.equals("true")) {
							JSONObject objData = json.getJSONObject("data");
							if (objData != null) {
								Integer resultInt = Integer.parseInt(objData
										.getString("result"));

								if (resultInt == 1) {
									bSentCode = true;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (bSentCode == true) {
					showAlert("短信验证码已经发送到您的手机，请注意查收已经");
				} else {
					showAlert("短信验证码获取失败，请稍后再试");

				}
			}

			public void requestFailure(String error) {
				showAlert("短信验证码获取失败，请稍后再试");
			}
		});

		// If building the auth parameters throws, the exception is only printed, authParams stays
		// null, and the request is still sent.
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		server.getCode("2", phone, authParams);

	}

	/**
	 * Verifies the entered code with the server. Unlike getCode, it compares data.result as the
	 * string "1", not as a parsed integer. Only a verified code moves on to modifyPassword.
	 */
	private void checkCode() {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			public void requestSuccess(String str) {
				System.out.println(str);
				boolean bCheckResult = false;
				try {
					JSONObject json = new JSONObject(str);
					if (json != null) {
						String result = json.getString("result");
						if (result.equals("true")) {
							JSONObject objData = json.getJSONObject("data");
							if (objData != null) {
								String dataResult = objData.getString("result");
								if (dataResult.equals("1")) {
									bCheckResult = true;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (bCheckResult == false) {
					showAlert("短信验证码错误");
				} else {
					modifyPassword();
				}
			}

			public void requestFailure(String error) {
				showAlert("网络错误，无法验证短信验证码");
			}
		});

		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			// Rethrowing the wrapped target exception prints the stack trace of the underlying
			// cause rather than the reflection wrapper.
			if (e instanceof InvocationTargetException) {
				try {
					throw ((InvocationTargetException) e).getTargetException();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			} else {
				e.printStackTrace();
			}
		}
		server.chechCode(code, phone, "2", authParams);

	}

	// 修改密码
	private void modifyPassword() {
		// Final step of the chain, run only from checkCode's success handler. It sends phone, code
		// and the first password through AuthUtils.modifyPasswordParams.
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String str) {
				System.out.println(str);
				boolean bModify = false;
				try {
					JSONObject json = new JSONObject(str);
					if (json != null) {
						String result = json.getString("result");
						if (result.equals("true")) {
							JSONObject objData = json.getJSONObject("data");
							if (objData != null) {
								Integer newresult = Integer.parseInt(objData
										.getString("result"));

								if (newresult == 1) {
									// The flag is set before resetSuccess is called, so the
									// failure alert below is skipped once the dialog is shown.
									bModify = true;
									resetSuccess();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (bModify == false) {
					showAlert("密码修改失败,请重试");
				}
			}

			@Override
			public void requestFailure(String error) {
				showAlert("网络错误， 密码修改失败");
			}
		});

		RequestParams modifyPasswordParams = null;
		try {
			modifyPasswordParams = AuthUtils.modifyPasswordParams(phone, code,
					password1, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		server.modifyPassword(modifyPasswordParams);

	}

	private void resetSuccess() {
		TextView title = new TextView(this);
		title.setText("众阅见闻");
		title.setTextColor(Color.BLUE);
		title.setTextSize(25);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true); // 加粗


		LinearLayout layout = new LinearLayout(this);
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setText("恭喜您，密码修改成功\n现在您可以使用新密码登陆了");
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);


		// "Log in now" opens LoginActivity with the phone and new password as extras and finishes
		// this screen. "Log in later" opens MainActivityGroup but does not finish this activity.
		CommonUtils.ShowConfirm("恭喜您，密码修改成功\n现在您可以使用新密码登陆了", "立即登录", "稍后登录", this, new ConfirmListener() {

			@Override
			public void onOk() {
				Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("password", password1);
				startActivity(intent);
				finish();
			}

			@Override
			public void onCancel() {
				Intent intent = new Intent(ResetPasswordActivity.this,MainActivityGroup.class);
				startActivity(intent);
			}
			
		});

	}
	
	/**
	 * 验证手机号码
	 * @param str
	 */
	public static boolean isMobile(final String str) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		// "13812345678" matches; "12812345678" fails on the second digit, and a ten-digit number
		// fails on length.
		String regExp = "^[1][3-9][0-9]{9}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	private void showAlert(String msg) {
		// All user messages go through CommonUtils.ShowAlert with this activity as context.
		CommonUtils.ShowAlert(msg, this);
	}


}
