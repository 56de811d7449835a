/*
 * Starts MainActivityGroup and finishes at once, so the launch screen leaves the back stack; the
 * messageidbundle extra is passed on unchanged, as null when the launch carried none.
 */
package com.melvivik.mpzhy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 启动页：打开MainActivityGroup后关闭自己。推送打开时带来的messageidbundle原样转交。
 */
public class LancherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lancher);

		Intent intent = new Intent(this, MainActivityGroup.class);
		intent.putExtra("messageidbundle", getIntent().getBundleExtra("messageidbundle"));
		startActivity(intent);
		finish();
	}
}
