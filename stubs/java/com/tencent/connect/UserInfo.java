// Stand-in for the QQ SDK's UserInfo: answers the profile named by the System properties
// qq.nickname, qq.figureurl, qq.province, qq.city (see Tencent), on the main looper. Without a
// signed-in token it answers onError.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (token == null || token.getAccessToken() == null) {
					listener.onError(new UiError());
					return;
				}
				try {
					JSONObject info = new JSONObject();
					info.put("ret", 0);
					info.put("nickname", System.getProperty("qq.nickname", ""));
					info.put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
					info.put("province", System.getProperty("qq.province", ""));
					info.put("city", System.getProperty("qq.city", ""));
					listener.onComplete(info);
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
	}
}
