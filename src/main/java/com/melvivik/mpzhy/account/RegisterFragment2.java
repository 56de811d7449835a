/*
 * Second registration step: collects a nickname, two matching passwords, a region and agreement to
 * the terms, then submits them with the phone and code saved by step one. Before switching to
 * SelectAddressFragment, the typed text is written back to RegisterActivity, and onCreateView
 * reads it back, so the form is refilled when this step is shown again. The region id and names
 * are also read from the activity. After a confirmed submission, a dialog offers to log in now or
 * later.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.ConfirmListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment2 extends Fragment {
	private Activity mActivity = null;
	private RegisterActivity context;
	private TextView addressTv, addressTip;
	private CheckBox agree;
	private String phone, code;
	private String nickname, password1, password2, regionid, address;
	private EditText nicknameEd, pwEd1, pwEd2;
	private View v;

	/**
	 * Used by the step-one and region-selection flow; both references are assigned again in
	 * onAttach from the host activity.
	 */
	public RegisterFragment2(Activity activity, RegisterActivity context) {
		mActivity = activity;
		this.context = context;
	}

	/** The framework's form, used when it rebuilds the fragment on a restore; onAttach joins it to its activity. */
	public RegisterFragment2() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// As in step one, the host must be a RegisterActivity or the cast throws.
		this.context = (RegisterActivity) activity;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_register2, container, false);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("注册成为会员");

		Button back = (Button) v.findViewById(R.id.left_bt);
		back.setVisibility(View.GONE);

		TextView fanhui = (TextView) v.findViewById(R.id.fanhui);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to a new step-one fragment, which prefills its phone box from the
				// activity.
				context.changeFragment(new RegisterFragment1(mActivity,
						context));
			}
		});

		// These were stored on the activity by step one after the server confirmed the code.
		phone = context.getPhone();
		code = context.getCode();

		nicknameEd = (EditText) v.findViewById(R.id.editText1);
		String nName = context.getNickname();
		if (nName != null && nName.length() > 0) {
			nicknameEd.setText(nName);
		}

		pwEd1 = (EditText) v.findViewById(R.id.editText2);
		String pw1 = context.getPassword1();
		if (pw1 != null && pw1.length() > 0) {
			pwEd1.setText(pw1);
		}

		pwEd2 = (EditText) v.findViewById(R.id.editText3);
		String pw2 = context.getPassword2();
		if (pw2 != null && pw2.length() > 0) {
			pwEd2.setText(pw2);
		}

		LinearLayout selectAddress = (LinearLayout) v
				.findViewById(R.id.select_address);
		selectAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed values are saved on the activity so onCreateView can restore them when
				// this step is shown after region selection.
				nickname = nicknameEd.getText().toString();
				password1 = pwEd1.getText().toString();
				password2 = pwEd2.getText().toString();
				context.setNickname(nickname);
				context.setPassword1(password1);
				context.setPassword2(password2);
				context.selectAddressFragment = new SelectAddressFragment(
						mActivity, context);
				context.changeFragment(context.selectAddressFragment);
			}
		});

		addressTv = (TextView) v.findViewById(R.id.address);
		addressTip = (TextView) v.findViewById(R.id.textView2);
		// The region label is updated only once a region id exists. The address shown is province,
		// city and district joined with dots, and the tip changes to 点击这里更改区域.
		if (context.mRegionId != null && context.mRegionId.length() > 0) {
			address = context.mCurrentProviceName + "." + context.mCurrentCityName + "."
					+ context.mCurrentDistrictName;
			if (address == null || address.isEmpty() || address.length() <= 0) {
				addressTv.setText("");
				addressTip.setText("请选择你所在的区域");
			} else {
				addressTv.setText(address);
				addressTip.setText("点击这里更改区域");
			}
		}
		agree = (CheckBox) v.findViewById(R.id.checkBox1);
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});

		Button commit = (Button) v.findViewById(R.id.button1);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: nickname, first password, second password, password match,
				// region id, then the agreement box. The first failure shows an alert, and only
				// input that passes all six calls register().
				nickname = nicknameEd.getText().toString();
				if (nickname.equals("")) {
					showAlert("请输入昵称");
					nicknameEd.requestFocus();
				} else {
					password1 = pwEd1.getText().toString();
					if (password1.equals("")) {
						showAlert("请输入密码");
						pwEd1.requestFocus();
					} else {
						password2 = pwEd2.getText().toString();
						if (password2.equals("")) {
							showAlert("确认密码");
							pwEd2.requestFocus();
						} else {
							// An exact, case-sensitive string comparison; no length or character
							// rule is applied here.
							if (!password1.equals(password2)) {
								showAlert("两次密码不一致");
								pwEd2.requestFocus();
							} else {
								if (context.mRegionId == null
										|| context.mRegionId.length() == 0) {
									showAlert("请选择区域！");
								} else {
									if (!agree.isChecked()) {
										showAlert("请同意协议！");
									} else {
										// The address is rebuilt from the activity's current names
										// at submit time, so it reflects the latest region
										// selection.
										regionid = context.mRegionId;
										address = context.mCurrentProviceName + "."
												+ context.mCurrentCityName + "."
												+ context.mCurrentDistrictName;
										register();
									}
								}
							}
						}
					}
				}
			}
		});
		return v;
	}

	/**
	 * Sends the registration. Success requires the top-level result to be "true" and data.result
	 * to be "1"; any other reply or a JSON error shows 服务器忙,注册失败.
	 */
	private void register() {

		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(String s) {
				System.out.println(s);
				
				boolean bRegister = false;
	            try {
	            	JSONObject json = new JSONObject(s);
	            	if(null != json 
	            			&& json.getString("result").equals("true")){
	            		
	            		JSONObject objData = json.getJSONObject("data");
	            		if(null != objData 
	            				&& objData.getString("result").equals("1")){
	            			
	            			bRegister = true;
	            			registerSuccess();
	            		}
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
	            if(!bRegister){
	            	showAlert("服务器忙,注册失败");
	            }
			}
			
			@Override
			public void requestFailure(String s) {
				showAlert("网络错误,注册失败");
			}
		});
		
		// If building the parameters throws, the error is only printed and register is called with
		// null.
		RequestParams registerParams = null;
		try {
			registerParams = AuthUtils.registerParams(phone, code, nickname, 
					regionid, address, password1, mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		server.register(registerParams);
	}

	private void registerSuccess() {
		TextView title = new TextView(mActivity);
		title.setText("众阅见闻");
		title.setTextColor(Color.BLUE);
		title.setTextSize(25);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);

		LinearLayout layout = new LinearLayout(mActivity);
		TextView tv = new TextView(mActivity);
		tv.setTextSize(20);
		tv.setText("恭喜您，成功注册为会员\n现在您可以登陆了");
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);

		// Only the message text and button labels are passed to the dialog. 立即登录 opens
		// LoginActivity with the phone and password as extras and finishes the host activity. 稍后登录
		// opens MainActivityGroup without finishing it.
		CommonUtils.ShowConfirm("恭喜您，成功注册为会员\n现在您可以登陆了",
				"立即登录", "稍后登录", mActivity, new ConfirmListener() {

					@Override
					public void onOk() {
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("password", password1);
						startActivity(intent);
						mActivity.finish();
					}

					@Override
					public void onCancel() {
						Intent intent = new Intent(mActivity,
								MainActivityGroup.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Same delegation as in step one.
	 */
	private void showAlert(String msg) {

		CommonUtils.ShowAlert(msg, mActivity);
	}
}
