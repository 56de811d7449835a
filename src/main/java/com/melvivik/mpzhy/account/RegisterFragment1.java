/*
 * First registration step: collects a phone number and a 5-digit SMS code, asks the server to send
 * the code, then asks it to check the code. Each request installs its own listener on the shared
 * MainServer instance just before it is sent. When the check is confirmed, the phone and code are
 * stored on RegisterActivity and the activity switches to RegisterFragment2. The phone box is
 * prefilled from the activity, so a number entered earlier is kept when the user comes back to
 * this step.
 */
package com.melvivik.mpzhy.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment1 extends Fragment {
	private Activity mActivity = null;
	private RegisterActivity context;
	private EditText phoneText;
	private EditText codeText;
	private TextView fanhui;
	private TextView getCode;
	private Button next;
	private String phone;
	private String code;

	/**
	 * Used when moving between steps; both references are assigned again in onAttach from the host
	 * activity.
	 */
	public RegisterFragment1(Activity activity, RegisterActivity context) {
		mActivity = activity;
		this.context = context;
	}

	/** The framework's form, used when it rebuilds the fragment on a restore; onAttach joins it to its activity. */
	public RegisterFragment1() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The cast means this fragment can only be hosted by a RegisterActivity; any other host
		// throws ClassCastException.
		this.context = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_register1, container, false);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("注册成为会员");

		Button back = (Button) v.findViewById(R.id.left_bt);
		back.setVisibility(View.GONE);

		fanhui = (TextView) v.findViewById(R.id.fanhui);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		phoneText = (EditText) v.findViewById(R.id.editText1);
		// The box is prefilled only when the activity holds a non-empty number.
		phone = context.getPhone();
		if (phone != null && !phone.equals("")) {
			phoneText.setText(phone);
		}

		codeText = (EditText) v.findViewById(R.id.editText2);

		getCode = (TextView) v.findViewById(R.id.textView2);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// requestSmsCode reads the number from the text box itself, so it sends the
				// current input even when the phone field still holds the prefilled value.
				requestSmsCode(phone, "1");
			}
		});

		next = (Button) v.findViewById(R.id.button1);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				
				// Checks run in order: empty phone, phone format, then code length. The first
				// failure shows an alert and focuses the offending box, and only input that passes
				// all three reaches next().
				phone = phoneText.getText().toString();
				if (phone.equals("")) {
					ShowAlert("请输入手机号码");
					phoneText.requestFocus();
				} else {
					if (!isMobile(phone)) {
						ShowAlert("手机号码格式不正确！");
						phoneText.requestFocus();
					} else {
						code = codeText.getText().toString();
						// Only the length is checked: "1234" and "123456" are rejected, and any
						// five characters pass.
						if (code.length() != 5) {
							ShowAlert("请输入5位验证码");
							codeText.requestFocus();
						} else {
							next();
						}
					}
				}
			}
		});
		return v;
	}

	/**
	 * Validates the typed number with the same two checks as the next button, then asks the server
	 * to send a code with type "1".
	 */
	private void requestSmsCode(String phone, String func) {
		String number = phoneText.getText().toString();
		if (number.equals("")) {
        	ShowAlert("请输入手机号码");
			phoneText.requestFocus();
		} else {
			if (!isMobile(number)) {
            	ShowAlert("手机号码格式不正确！");
				phoneText.requestFocus();
			} else {
				MainServer server = MainServer.getInstance();
				server.setListener(new MainServerListener() {
					
					@Override
					public void requestSuccess(String s) {
						System.out.println(s);
						
						// A send counts only when the top-level result is the string "true" and
						// data.result parses to 1. Malformed JSON or a missing key raises
						// JSONException, which is caught and leaves the failure alert.
						boolean bSentCode = false;
			            try {
			            	JSONObject json = new JSONObject(s);
			            	
			            	if(null != json 
			            			&& json.getString("result").equals("true")){
			            		
			            		JSONObject objData = json.getJSONObject("data");
			            		if(null != objData){
			            			
			            			Integer result = Integer.parseInt(objData.getString("result"));
			            			if(1==result){
			            				bSentCode = true;
			            			}
			            		}
			            	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			            
			            if(bSentCode){
		            		ShowAlert("短信验证码已经发送到您的手机，请注意查收已经");
		            	}else{
		            		ShowAlert("短信验证码获取失败，请稍后再试");
		            	}
					}
					
					@Override
					public void requestFailure(String s) {
						ShowAlert("网络错误，短信验证码获取失败，请稍后再试");
					}
				});
				
				
				// If building the auth parameters throws, the error is only printed and getCode is
				// called with null parameters.
				RequestParams authParams = null;
				try {
					authParams = AuthUtils.authParams(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				server.getCode("1",number,authParams);
			}
		}
	}

	/**
	 * Asks the server to verify the code for this phone. On a confirmed reply it hands both values
	 * to the activity and moves to step two; any other reply shows 短信验证码错误.
	 */
	private void next() {

		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(String s) {
				System.out.println(s);
				boolean bCheckResult = false;
	            try {
	            	JSONObject json = new JSONObject(s);
	            	if(null != json 
	            			&& json.getString("result").equals("true")){
	            		
	            		JSONObject objData = json.getJSONObject("data");
	            		if(null != objData 
	            				&& objData.getString("result").equals("1")){
	            			
	            			// The values are stored before the switch because RegisterFragment2
	            			// reads phone and code from the activity in its onCreateView.
	            			context.setPhone(phone);
	            			context.setCode(code);
	            			
	            			RegisterFragment2 register2 = new RegisterFragment2(mActivity, context);
        					context.changeFragment(register2);
	            			bCheckResult = true;
	            		}
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
	            if(!bCheckResult){
	        		ShowAlert("短信验证码错误");
	        	}
	            
			}
			
			@Override
			public void requestFailure(String s) {
				ShowAlert("网络错误，无法验证短信验证码");
			}
		});
		
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		server.chechCode(code,phone,"1",authParams);
	}

	/**
	 * Requires exactly 11 digits: a leading 1, then 3–9, then nine more. For example, 13812345678
	 * matches, while 12812345678 (second digit 2) and 1381234567 (ten digits) do not. The pattern
	 * is compiled on every call.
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
     * 显示提示
     * 
     * @param msg
     */
    private void ShowAlert(String msg) {
        
    	// All alerts in this step go through CommonUtils with the host activity.
    	CommonUtils.ShowAlert(msg, mActivity);
    }
}
