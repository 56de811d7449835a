/*
 * Signs a user in by phone number and password, or through the QQ SDK, and records the account in
 * Settings. Accounts used before are read from Settings at creation and shown in a cover-flow
 * carousel. Picking one fills in the phone field and the nickname, and typing a phone that matches
 * a saved account scrolls the carousel to it. The login button validates input, then doLogin sets
 * a listener on the MainServer instance and sends the request, so the reply reaches onLogin. QQ
 * login chains three asynchronous steps: the SDK login, a user-info request, then a server call
 * that also ends in onLogin, which saves the session and closes the screen.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.fancycoverflow.FancyCoverFlow;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.LoginUserObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends AbsActivity {

	EditText phoneEd;
	EditText pwEd;
	Button login;
	Button btnDelete;
	Button btnPwd;
	TextView fanhui;
	LinearLayout register;
	LinearLayout setPassword;
	Context context;
	String phone;
	String password;
	AbImageDownloader mAbImageDownloader;
	private Settings settings;
	private FancyCoverFlow fancyCoverFlow;
	private TextView tvNickname;
	private LoginUserImageAdapter loginUserImageAdapter;
	/**
	 * Positions reported by the carousel and counted by the phone watcher are used as indexes into
	 * this list, which is also the list handed to the adapter.
	 */
	private List<LoginUserObject> LoginUsersList;
	/**
	 * True only from creation with a non-empty phone extra until the next carousel selection
	 * event.
	 */
	private boolean keepPhone;

	/**
	 * Static, so it is shared by every instance of this activity; it is created lazily by the
	 * first QQ login and reused after that.
	 */
	public static Tencent mTencent = null;
	/**
	 * Each login call here resets this to false; when it is true, LoginWithQQ logs out and then
	 * starts a fresh login.
	 */
	private static boolean isServerSideLogin = false;
	private UserInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		settings = new Settings(this);
		// Read before the adapter and listeners are set up, since both index into this list.
		LoginUsersList = settings.readLoginUsers();
		loginUserImageAdapter = new LoginUserImageAdapter();
		loginUserImageAdapter.init(this);
		loginUserImageAdapter.setUserList(LoginUsersList);

		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setAdapter(loginUserImageAdapter);
		// Unselected covers are drawn at 20% opacity, fully desaturated and at half size, so the
		// centred account stands out.
		fancyCoverFlow.setUnselectedAlpha(0.2f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setSpacing(52);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.2f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		tvNickname = (TextView) findViewById(R.id.textView1);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("请您登录");
		phoneEd = (EditText) findViewById(R.id.editText1);
		String phoneS = this.getIntent().getStringExtra("phone");
		// An absent or empty phone extra leaves the field blank and keepPhone false.
		if (phoneS != null && !phoneS.equals("")) {
			phoneEd.setText(phoneS);
			keepPhone = true;
		}

		phoneEd.addTextChangedListener(new TextWatcher() {

			// 编辑框的内容变动前会執行此方法
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 当编辑框的内容变动时會執行此方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// 当编辑框的内容变动結束後會執行此方法
			@Override
			public void afterTextChanged(Editable s) {
				// Linear search: the first saved account whose phone equals the whole field text
				// is selected with animation. If nothing matches, the carousel stays where it is.
				String phoneStr = phoneEd.getText().toString();
				int i = 0;
				for (LoginUserObject user : LoginUsersList) {
					if (user.phone.equals(phoneStr)) {
						fancyCoverFlow.setSelection(i, true);
						break;
					}
					i++;
				}
			}
		});
		
		this.phoneEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		pwEd = (EditText) findViewById(R.id.editText2);
		String passwordS = this.getIntent().getStringExtra("password");
		if (passwordS != null && !passwordS.equals("")) {
			pwEd.setText(passwordS);
		}

		fancyCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.i("coverflow", "position:" + position);
						// The cover flow's own first selection, on layout, keeps the phone the screen was opened with.
						if (keepPhone) {
							keepPhone = false;
							return;
						}
						// The selected position indexes LoginUsersList directly, so the nickname
						// label and the phone field follow the centred account.
						String nickname = LoginUsersList.get(position).nickname;
						tvNickname.setText(nickname);

						String phone = LoginUsersList.get(position).phone;
						phoneEd.setText(phone);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		fancyCoverFlow.setLongClickable(true);
		fancyCoverFlow
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Log.i("fancy long click", "position=" + position
								+ ";id=" + id);
						// Returning true consumes the long press, so nothing else handles it; it
						// is only logged.
						return true;
					}
				});

		login = (Button) findViewById(R.id.button1);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				phone = phoneEd.getText().toString();
				if (phone.isEmpty()) {
					ShowAlert("请输入手机号码");
					phoneEd.requestFocus();
					return;
				}
				// The format check runs after the empty check, so each case gets its own message.
				// Validation stops at the first failing field and moves focus to it.
				if (!isMobile(phone)) {
					ShowAlert("手机号码格式不正确！");
					phoneEd.requestFocus();
					return;
				}
				// The password is not trimmed, so spaces count as input.
				password = pwEd.getText().toString();
				if (password.isEmpty()) {
					ShowAlert("请输入密码");
					pwEd.requestFocus();
					return;
				}

				// The phone and password fields are also set here; onLogin reads the password
				// field when it saves the session.
				doLogin(phone, password);
			}
		});

		register = (LinearLayout) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});

		setPassword = (LinearLayout) findViewById(R.id.setPassword);
		setPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,
						ResetPasswordActivity.class);
				intent.putExtra("func", 2);
				startActivity(intent);

			}
		});
	}

	private void doLogin(final String phone, final String password) {

		MainServer server = MainServer.getInstance();
		// The listener is set before the request is sent, so the reply is routed to onLogin.
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String content) {
				onLogin(content);
			}

			@Override
			public void requestFailure(String content) {
			}
		});
		RequestParams params = null;
		try {
			params = AuthUtils.loginParams(phone, password, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		server.login(params);
	}

	private void onLogin(final String content) {
		try {
			// Success needs the outer result to be "true". The account is stored only when
			// data.result is "1", and the screen closes whenever the outer result is "true". Any
			// other outer result shows loginmsg. A missing key throws JSONException, which is
			// printed and leaves the screen open.
			JSONObject json = new JSONObject(content);
			if (json != null) {
				if (json.getString("result").equals("true")) {

					JSONObject objData = json.getJSONObject("data");
					if (objData != null) {
						if (objData.getString("result").equals("1")) {

							JSONObject objMsg = objData.getJSONObject("msg");
							if (objMsg != null) {
								settings.saveUserName(objMsg.getString("phone"));
								// The saved password is the activity field set by the login
								// button, not a value from the reply.
								settings.saveUserPass(password);
								settings.saveIfLogin(true);
								settings.saveName(objMsg.getString("nickname"));
								settings.saveUserId(objMsg.getString("userid"));
								settings.saveAccesstoken(objMsg
										.getString("accesstoken"));
								settings.saveHeadImage(objMsg
										.getString("headurl"));
								// The same values are added to the saved-user list that onCreate
								// reads, so this account can appear in the carousel the next time
								// the screen opens.
								LoginUserObject loginUser = new LoginUserObject();
								loginUser.userid = objMsg.getString("userid");
								loginUser.accesstoken = objMsg
										.getString("accesstoken");
								loginUser.phone = objMsg.getString("phone");
								loginUser.nickname = objMsg
										.getString("nickname");
								loginUser.headurl = objMsg.getString("headurl");
								settings.addLoginUser(loginUser);
							}

						}
					}
					this.finish();

				} else {
					ShowAlert(json.getString("loginmsg"));

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts exactly 11 digits that start with 1, followed by a second digit from 3 to 9. For
	 * example, "13000000000" matches, but "12000000000" and any 10-digit string do not. The
	 * pattern is compiled on each call, and a null argument throws.
	 */
	public static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	/**
	 * With no valid session it starts the SDK login with scope "all". With a server-side session
	 * it logs out and logs in again. With any other valid session it only logs out.
	 */
	public void LoginWithQQ() {
		String mAppid = "YOUR_QQ_APP_ID";// 你在QQ平台上注册的应用id
		if (mTencent == null) {

			mTencent = Tencent.createInstance(mAppid,
					this.getApplicationContext());
		}

		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", qqLoginListener);
			isServerSideLogin = false;
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
					+ SystemClock.elapsedRealtime());
		} else {

			if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆

				mTencent.logout(this);
				mTencent.login(this, "all", qqLoginListener);
				isServerSideLogin = false;
				Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
						+ SystemClock.elapsedRealtime());
				return;
			}

			mTencent.logout(this);
		}
	}

	IUiListener qqLoginListener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

			JSONObject object = (JSONObject) response;

			// After the SDK login succeeds, profile details are requested with the token now held
			// by mTencent.
			GetUserInfo();

		}

		@Override
		public void onError(UiError e) {

		}

	};

	public void GetUserInfo() {

		// mTencent must already exist and hold a login token, because this request is built from
		// that token.
		mInfo = new UserInfo(this, mTencent.getQQToken());
		mInfo.getUserInfo(userInfoListener);
	}

	IUiListener userInfoListener = new IUiListener() {

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onComplete(Object response) {

			JSONObject json = (JSONObject) response;
			// The SDK openid and four profile fields are forwarded. If any of the four is missing,
			// JSONException is printed and the server login is not attempted.
			String openid = mTencent.getOpenId();
			try {
				String nickname = json.getString("nickname");
				String figureurl_qq_2 = json.getString("figureurl_qq_2");
				String province = json.getString("province");
				String city = json.getString("city");

				LoginMpzhyWithQQInfo(openid, nickname, figureurl_qq_2,
						province, city);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.printf("complete %s", "return");
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Uses the same reply handling as the phone login, so a successful QQ sign-in is saved and
	 * closes the screen through onLogin.
	 */
	public void LoginMpzhyWithQQInfo(String openId, String nickName,
			String figureurl2, String province, String city) {

		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String content) {
				onLogin(content);
			}

			@Override
			public void requestFailure(String content) {
			}
		});

		server.loginMpzhyWithQQInfo(openId, nickName, figureurl2, province,
				city);
	}

	private void ShowAlert(String msg) {
		CommonUtils.ShowAlert(msg, this);
	};

}
