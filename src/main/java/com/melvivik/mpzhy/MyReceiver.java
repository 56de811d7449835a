/*
 * Handles broadcasts from the JPush client: the extras of each intent are logged, and
 * notifications whose JSON extra carries a "func" code trigger app actions. Code 1 carries an ad
 * id, a title and a cover URL and leads to WebContainerActivity; code 2 forces a logout and shows
 * the alert text. When a notification arrives, these actions run only if this app's activity is on
 * top of the most recent task. When one is tapped, they run directly in that case, or are handed
 * to LancherActivity in a "messageidbundle" extra when another app is on top. Dialogs are shown
 * from the receiver's context as system-alert windows.
 */
package com.melvivik.mpzhy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * 
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle builds a text dump of every extra, and that dump is used only in this log
		// line.
		String extras = printBundle(bundle);
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + extras);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is only logged and is not stored or sent anywhere here.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// The id is read before parsing so that the dialog callbacks can clear this exact
			// notification later.
			final int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	        
			try {
				String strExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// EXTRA_EXTRA holds the custom JSON payload. A parse failure or a missing key such
				// as "id" or "title" throws JSONException, which is caught below, so nothing more
				// happens for this notification.
				JSONObject json = new JSONObject(strExtra);
				if (json != null && json.has("func")) {
					int func = json.getInt("func");
					switch (func) {
					case 1: {
						final String adsubmitid = json.getString("id");
						String title = "";
						try {
							// These fields arrive URL-encoded, so "a%20b+c" decodes to "a b c". If
							// decoding throws, the field stays empty.
							title = URLDecoder.decode(json.getString("title"), "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						String coverurl = "";
						try {
							coverurl = URLDecoder.decode(json.getString("coverurl"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// A dialog is offered only in the foreground. Otherwise the notification
						// stays in the drawer until the user taps it.
						if (isApplicationBroughtToBackground(context) == false) {
							confirmToOpenNewAd(context, notifactionId,
									bundle.getString("cn.jpush.android.ALERT"), adsubmitid,
									title, coverurl);
						}
					}
						break;
					case 2:
						if (isApplicationBroughtToBackground(context) == false) {
							// The logout request goes out before the alert appears. The
							// notification is cleared at once rather than when OK is pressed.
							forceLogout(context);
							String strAlert = bundle.getString("cn.jpush.android.ALERT");
							ShowAlert(context, strAlert, notifactionId);
							
							// clear the notification from the drawer
							JPushInterface.clearNotificationById(context, notifactionId);
						}
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			
			try {
				String strExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject json = new JSONObject(strExtra);
				// A tapped notification without a "func" code is ignored here.
				if (json == null || !json.has("func"))
					return;
				
				final int func = json.getInt("func");
				switch (func) {
				case 1: {
					String adsubmitid = json.getString("id");
					String title = "";
					try {
						title = URLDecoder.decode(json.getString("title"), "UTF-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					String coverurl = "";
					try {
						coverurl = URLDecoder.decode(json.getString("coverurl"), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					// clear the notification from the drawer
					JPushInterface.clearNotificationById(context, notifactionId);
					
					if (isApplicationBroughtToBackground(context)) {
						{
							// Another app is on top, so the values are bundled for LancherActivity
							// instead of opening the page from here. NEW_TASK is required to start
							// an activity from a receiver context, and CLEAR_TOP removes the
							// activities above an existing instance.
							Intent i = new Intent(context, LancherActivity.class);
							Bundle messageidbundle = new Bundle();
							messageidbundle.putInt("func", func);
							messageidbundle.putString("adsubmitid", adsubmitid);
							messageidbundle.putString("title", title);
							messageidbundle.putString("coverurl", coverurl);
							i.putExtra("messageidbundle", messageidbundle);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} else {
						openNewAdOnline(context, adsubmitid, title, coverurl);
					}
					break;
				}
				case 2:
					if (isApplicationBroughtToBackground(context)) {
						// For code 2 the alert text and notification id are passed along, and no
						// logout is done here.
						Intent i = new Intent(context, LancherActivity.class);
						Bundle messageidbundle = new Bundle();
						messageidbundle.putInt("func", func);
						String strAlert = bundle.getString("cn.jpush.android.ALERT");
						messageidbundle.putString("alert_msg", strAlert);
						messageidbundle.putInt("notificationid", notifactionId);
						i.putExtra("messageidbundle", messageidbundle);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						// In the foreground the logout and the alert run directly, and the
						// notification is cleared when the alert's button is pressed.
						forceLogout(context);
						String strAlert = bundle.getString("cn.jpush.android.ALERT");
						ShowAlert(context, strAlert, notifactionId);
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The connection flag reads as false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * Asks the user whether to open the ad now. The positive button clears the notification and
	 * opens the page. The neutral button only closes the dialog and leaves the notification in the
	 * drawer.
	 */
	private void confirmToOpenNewAd(final Context context, final int notifactionId,
			String message, final String adsubmitid, final String title,
			final String coverurl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("众阅见闻");
		builder.setMessage(message);
		
		builder.setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// clear the notification from the drawer
				JPushInterface.clearNotificationById(context, notifactionId);
				openNewAdOnline(context, adsubmitid, title, coverurl);
			}
		});
		
		builder.setNeutralButton("稍后再看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog ad = builder.create();
		// A receiver's context has no activity window, so the dialog is given the system-alert
		// window type, which needs the permission to draw over other apps.
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Touches outside the dialog do not dismiss it, so the user has to pick a button.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * Shows the message with a single button, which clears the notification given by
	 * notificationid.
	 */
	private void ShowAlert(final Context context, String message, final int notificationid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("众阅见闻");
		builder.setMessage(message);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// clear the notification from the drawer
				JPushInterface.clearNotificationById(context, notificationid);
			}
		});
		
		AlertDialog ad = builder.create();
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
	
	/**
	 * Builds an AdContextObject from the pushed fields, with read and praise counts set to "0"
	 * because the push carries no counts, and opens it in WebContainerActivity as a new task.
	 */
	private void openNewAdOnline(Context context, String adsubmitid, String title, String coverurl) {
		AdContextObject ad = new AdContextObject();
		Intent intent = new Intent(context, WebContainerActivity.class);
		ad.adsubmitid = adsubmitid;
		ad.title = title;
		ad.coverurl = coverurl;
		ad.readcount = "0";
		ad.praisecount = "0";
		intent.putExtra("adcontext", ad);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Marks the current user as logging out in Settings, then sends the stored user name and
	 * access token to the server's logout. Only a reply with result "true" and data.result "1"
	 * clears the saved user and the login flag. A failed request leaves the logging-out mark in
	 * place.
	 */
	private void forceLogout(final Context context) {
		Settings settings = new Settings(context);
		settings.logLogouting(settings.getUserName(), true);
		
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null && json.getString("result").equals("true")) {
						JSONObject objData = json.getJSONObject("data");
						if (objData != null && objData.getString("result").equals("1")) {
							Settings savedSettings = new Settings(context);
							// clear the information
							savedSettings.logLogouting("", false);
							savedSettings.saveIfLogin(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailure(String result) {
			}
		});
		// If building the auth parameters throws, the logout is still sent, with null parameters.
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		server.logout(settings.getUserName(), settings.getAccesstoken(), authParams);
	}
	
	/**
	 * 判断栈顶任务的活动是否属于其他应用
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean isApplicationBroughtToBackground(Context context)
	{
		// Only the most recent task is examined, and the method returns true when its top activity
		// belongs to another package. An empty task list counts as foreground.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and the connection flag as a boolean, so each is
		// read with the matching getter. All other keys go through getString, which yields null
		// for any value that is not a String.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
