/*
 * Shows the account tab as one of two fragments in R.id.account, picked from the saved login flag:
 * InfoFragment1 when logged out and InfoFragment2 when logged in. Each onResume rebuilds that
 * fragment and, if the user is logged in, checks the session with the server. A reply whose
 * data.result is "0" clears the saved user name and login flag, and then the fragment is picked
 * again.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsSubActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AbsSubActivity {
	InfoFragment1 fragment1;
	InfoFragment2 fragment2;
	public FragmentManager fm;
	private Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		fm = getSupportFragmentManager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is rebuilt on every resume, so any change to the login flag made on another
		// screen shows up here.
		setFragment();
		settings = new Settings(this);
		if (settings.getIsLogin()) {
			CheckLoginStatus();
		}
	}

	/**
	 * Sends the stored user name and access token to the server's session check. The reply goes to
	 * onCheckLogin, and a failed request changes nothing.
	 */
	public void CheckLoginStatus() {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String result) {
				System.out.println(result);
				AccountActivity.this.onCheckLogin(result);
			}
			
			@Override
			public void requestFailure(String result) {
			}
		});
		settings = new Settings(this);
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		server.checkLogin(settings.getUserName(), settings.getAccesstoken(), authParams);
    }
	
	/**
	 * A reply with result "true" reselects the fragment even when the session is still valid. Any
	 * other result only shows the loginmsg text as a toast.
	 */
	private void onCheckLogin(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json != null) {
				if (json.getString("result").equals("true")) {
					JSONObject objData = json.getJSONObject("data");
					if (objData != null && objData.getString("result").equals("0")) {
						settings = new Settings(this);
						settings.saveUserName("");
						settings.saveIfLogin(false);
					}
					setFragment();
				} else {
					showToast("" + json.getString("loginmsg"));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
    
	public void setFragment() {
		settings = new Settings(this);
		if (settings.getIsLogin() == false) {
			// A fragment cannot replace itself (the tab would go blank), so each switch uses a new one.
			fragment1 = new InfoFragment1(this, this);
			initFragment(fragment1);
		} else {
			// In this branch the login flag is set, so this test holds and a new InfoFragment2 is
			// built on each call.
			if (fragment2 == null || settings.getIsLogin() == true) {
				fragment2 = new InfoFragment2(this, this);
			}
			initFragment(fragment2);
		}
	}
	
	public void setInfoFragment() {
		// Uses the settings last loaded by onResume or setFragment. While those say logged in, a
		// new InfoFragment2 is built each time; otherwise an existing one is reused.
		if (fragment2 == null || settings.getIsLogin() == true) {
			fragment2 = new InfoFragment2(this, this);
		}
		initFragment(fragment2);
	}
	
	public void setLogoutedFragment() {
		fragment1 = new InfoFragment1(this, this);
		initFragment(fragment1);
	}
	
	public void changeFragment(Fragment f) {
		changeFragment(f, false);
    }
    
	public void initFragment(Fragment f) {
		changeFragment(f, true);
    }
	
	/**
	 * When init is true the fragment is replaced without a back-stack entry. Otherwise Back
	 * returns to the previous fragment. A session-check reply may land after the screen was left
	 * (its state saved); onResume picks the fragment again, so that state may be lost.
	 */
	private void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.account,f);
		if (!init) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
}
