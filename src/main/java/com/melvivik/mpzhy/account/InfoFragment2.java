/*
 * Shows the logged-in account page from values held in Settings: name, user name and a head image
 * loaded through its own AbImageDownloader. setEntry binds each listed view to start one account
 * screen, and the exit button posts a logout through the shared MainServer. When the server
 * confirms, the saved login state is cleared and AccountActivity is told to switch to its
 * logged-out fragment.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.withdraw.WithdrawActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的（已登录）：昵称、手机号、头像，各账户页面的入口和退出登录
 */
@SuppressLint("ValidFragment")
public class InfoFragment2 extends Fragment {
	private Activity mActivity = null;
	/**
	 * Kept so a confirmed logout can call setLogoutedFragment on the account screen.
	 */
	private AccountActivity context;
	private Settings settings;

	public InfoFragment2(Activity activity, AccountActivity context) {
		mActivity = activity;
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_my_info, container, false);
		// Created here and read later by logout, so logout relies on onCreateView having run; that
		// holds because only the exit button in this view calls it.
		settings = new Settings(mActivity);

		((TextView) v.findViewById(R.id.textView1)).setText(settings.getName());
		((TextView) v.findViewById(R.id.textView2)).setText(settings.getUserName());

		AbImageDownloader imageDownloader = new AbImageDownloader(mActivity);
		imageDownloader.setWidth(200);
		imageDownloader.setHeight(200);
		imageDownloader.setLoadingImage(R.drawable.image_loading);
		imageDownloader.setErrorImage(R.drawable.image_error);
		imageDownloader.setNoImage(R.drawable.image_no);
		imageDownloader.setType(1);
		imageDownloader.display((ImageView) v.findViewById(R.id.imageView1), settings.getHeadImage());

		// Each entry opens its screen.
		setEntry(v, R.id.collects, FavoriteActivity.class);
		setEntry(v, R.id.textView7, MyCommentActivity.class);
		setEntry(v, R.id.textView8, MyNewsActivity.class);
		setEntry(v, R.id.id_layout_myincome, WithdrawActivity.class);
		setEntry(v, R.id.password, ModifyPasswordActivity.class);
		setEntry(v, R.id.nominateLayout, PromotionActivity.class);
		setEntry(v, R.id.layout_contact, ContactActivity.class);
		setEntry(v, R.id.textView9, VersionActivity.class);
		setEntry(v, R.id.textView6, ProtocolActivity.class);

		v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		return v;
	}

	/**
	 * activityClass is final so the click listener can capture it; each call installs a new
	 * listener on the view with the given id.
	 */
	private void setEntry(View v, int id, final Class<?> activityClass) {
		v.findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, activityClass));
			}
		});
	}

	/**
	 * The saved login is cleared only when the server answers data.result "1".
	 */
	private void logout() {
		MainServer server = MainServer.getInstance();
		// setListener replaces the singleton's one listener, so this callback also receives the
		// replies of later requests sent without their own listener, until another screen sets its
		// own.
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Both levels must agree: the reply's result must be the string "true" and
					// data.result must be "1"; any other value, a parse error or a failed request
					// leaves the user logged in.
					if (json.getString("result").equals("true")) {
						JSONObject objData = json.getJSONObject("data");
						if (objData.getString("result").equals("1")) {
							settings.saveIfLogin(false);
							settings.logLogouting("", false);
							context.setLogoutedFragment();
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
		// If AuthUtils throws, authParams stays null and MainServer builds a fresh parameter set
		// holding only phone and accesstoken.
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		server.logout(settings.getUserName(), settings.getAccesstoken(), authParams);
	}
}
