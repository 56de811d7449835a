/*
 * Hosts the two bottom tabs, reading and account, by giving AbsActivityGroup parallel arrays: the
 * button id, icon, label and activity class at one index describe one tab. At startup it also acts
 * on a bundle carried by the launching Intent, either opening a pushed item in a web container or
 * forcing a logout and showing the pushed message. Back-key presses are passed to the current
 * child activity.
 */
package com.melvivik.mpzhy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityGroup extends AbsActivityGroup {
	/**
	 * Icons supplied at startup: index 0 uses its selected image and index 1 its normal one.
	 */
	private int[] initialIconIds = new int[] {
			R.drawable.icon_news_selected,
			R.drawable.icon_me_normal };
	private int[] normalIconIds = new int[] {
			R.drawable.icon_news_normal,
			R.drawable.icon_me_normal };

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_group_bottom5_layout;
	} 

	@Override
	protected int[] getRadioButtonIds() {
		return new int[] {
				R.id.activity_group_radioButton0,
				R.id.activity_group_radioButton1
		};
	}
	@Override
	protected int[] getRadioButtonImageIds() {
		return initialIconIds;
	}

	@Override
	protected String[] getRadioButtonTexts() {
		return new String[] { "阅读", "我的" };
	}
 
	@Override
	public Class<? extends Activity>[] getClasses() {
		return new Class[] {
					MainActivity.class, AccountActivity.class };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle messageidbundle = this.getIntent().getBundleExtra("messageidbundle");
		if(messageidbundle != null){
			// A func of 1 opens a pushed item and a func of 2 forces a logout; any other value,
			// including the 0 a missing key gives, does nothing.
			int func = messageidbundle.getInt("func");
			if(func == 1){
				String adsubmitid = messageidbundle.getString("adsubmitid");
				String title = messageidbundle.getString("title");
				String coverurl = messageidbundle.getString("coverurl");
				AdContextObject adcontext = new AdContextObject();
				
				Intent intent = new Intent(this.getApplicationContext(),WebContainerActivity.class);
				adcontext.adsubmitid = adsubmitid;
				adcontext.title = title;
				adcontext.coverurl = coverurl;
				// The bundle carries no counts, so both start at "0".
				adcontext.readcount = "0";
				adcontext.praisecount = "0";
				
				intent.putExtra("adcontext", adcontext);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getApplicationContext().startActivity(intent);
			}else if(func == 2){
				String strAlert = messageidbundle.getString("alert_msg");
				int notificationId = messageidbundle.getInt("notificationid");

				MainServer.getInstance().setLoginStatusListener(null);
				forceLogout(this);
				
				ShowAlert(this, strAlert, notificationId);
			}
		}
	}
	
	private void ShowAlert(Context context, String message, int notificationid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("众阅见闻");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping OK removes the matching push notification from the tray.
				JPushInterface.clearNotificationById(context, notificationid);
			}
		});
		AlertDialog ad = builder.create();
		// TYPE_SYSTEM_ALERT shows the dialog as a system window, which Android allows only with
		// the overlay permission.
		ad.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
	
	/**
	 * Marks a logout as pending before sending it. Only a reply with result "true" and data.result
	 * "1" clears the mark and the login flag, so a failed request leaves the mark for MainActivity
	 * to resend when it next starts.
	 */
	private void forceLogout(final Context context) {
		final Settings settings = new Settings(context);
		settings.logLogouting(settings.getUserName(), true);
		
		final MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String str) {
				try {
					JSONObject json = new JSONObject(str);
					if (json != null) {
						if (json.getString("result").equals("true")) {
							JSONObject objData = json.getJSONObject("data");
							if (objData != null) {
								if (objData.getString("result").equals("1")) {
									Settings settings = new Settings(context);
									settings.logLogouting("", false);
									settings.saveIfLogin(false);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String str) {
			}

		});

		// If building the auth parameters fails, params stay null and the logout is still sent.
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		server.logout(settings.getUserName(), settings.getAccesstoken(), authParams);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is passed to the current child activity;
		// repeats while the key is held, and every other key, return false and are left unhandled
		// here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return false;
	}
}
