/*
 * Changes the signed-in user's password. The form requires the old password and the new one, and
 * the new one must match its repeat; then submit sends both to the main server. Both passwords are
 * encoded with one freshly generated GUID, together with the stored user name and access token. A
 * reply whose data.result is "1" shows success and closes the screen.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends AbsActivity{
	private EditText etPw1;
	private EditText etPw2;
	private EditText etPw3;
	private TextView fanhui;
	private String password1;
	private String password2;
	private String password3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		TextView tv=(TextView) findViewById(R.id.title);
		tv.setText("修改密码");
		
		Button bt=(Button) findViewById(R.id.left_bt);
		bt.setVisibility(View.GONE);
		fanhui=(TextView) findViewById(R.id.fanhui);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etPw1=(EditText) findViewById(R.id.editText1);
		etPw2=(EditText) findViewById(R.id.editText2);
		etPw3=(EditText) findViewById(R.id.editText3);
		Button submit=(Button) findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password1=etPw1.getText().toString();
				password2=etPw2.getText().toString();
				password3=etPw3.getText().toString();
				// Checks stop at the first failure. A mismatch between the new password and its
				// repeat shows a toast without moving focus.
				if(password1.equals("")){
					showToast("请输入旧密码！");
					etPw1.requestFocus();
				}else if(password2.equals("")){
					showToast("请输入新密码！");
					etPw2.requestFocus();
				}else if(!password2.equals(password3)){
					showToast("两次密码不一致！");
				}else{
					submit();
				}
			}
		});
		
	}
	
	private void submit(){
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			public void requestSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// optJSONObject gives null when data is missing, so the message falls back to
					// the top-level loginmsg. A missing data.result still throws, and that
					// exception is only printed.
					JSONObject objData = json.optJSONObject("data");
					if (objData != null && objData.getString("result").equals("1")) {
						showToast("密码修改成功");
						finish();
					} else {
						showToast(objData != null ? objData.optString("msg") : json.optString("loginmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void requestFailure(String content) {
				showToast("网络错误，密码修改失败");
			}
		});
		try {
			// A random UUID, upper-cased with its dashes removed, gives 32 hex characters. The
			// same value is used to encode both passwords in this request.
			String guid = UUID.randomUUID().toString().toUpperCase().replace("-", "");
			// The user name and access token come from what the login screen saved in Settings.
			server.changePassword(settings.getUserName(), settings.getAccesstoken(),
					AuthUtils.encodedStringWithGuid(password1, guid, this),
					AuthUtils.encodedStringWithGuid(password2, guid, this), AuthUtils.authParams(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
