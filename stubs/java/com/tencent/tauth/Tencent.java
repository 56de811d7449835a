// Stand-in for the QQ SDK's Tencent (QQ sign-in and share); no QQ app or server behind it.
// The signed-in identity comes from System properties:
//   qq.openid    open id; when unset, login answers onCancel
//   qq.nickname, qq.figureurl, qq.province, qq.city   profile that UserInfo.getUserInfo answers
// login answers {"ret":0,"openid":..,"access_token":..,"expires_in":..}; shares answer {"ret":0}.
// Every callback runs on the main looper.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.getAccessToken() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = System.getProperty("qq.openid");
		if (openId == null) {
			post(new Runnable() {

				@Override
				public void run() {
					listener.onCancel();
				}
			});
			return 0;
		}
		final String accessToken = "token-" + openId;
		token.setOpenId(openId);
		token.setAccessToken(accessToken);
		post(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("openid", openId);
					answer.put("access_token", accessToken);
					answer.put("expires_in", "7776000");
					listener.onComplete(answer);
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token = new QQToken(token.getAppId());
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	private static void answerShare(final IUiListener listener) {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
	}

	private static void post(Runnable r) {
		HANDLER.post(r);
	}
}
