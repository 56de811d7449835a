/*
 * Shows the logged-out account page and wires its two buttons to start LoginActivity and
 * RegisterActivity from the activity passed to the constructor.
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

import com.melvivik.mpzhy.R;

/**
 * 我的（未登录）：登录和注册入口
 */
@SuppressLint("ValidFragment")
public class InfoFragment1 extends Fragment {
	/**
	 * Set through the constructor rather than getActivity(), so it is already in place before
	 * onCreateView runs; the AccountActivity argument is not kept.
	 */
	private Activity mActivity = null;

	public InfoFragment1(Activity activity, AccountActivity context) {
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_account, container, false);

		// Neither button finishes the host activity, so Back from login or registration returns to
		// this page.
		v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		});

		v.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, RegisterActivity.class));
			}
		});
		return v;
	}
}
