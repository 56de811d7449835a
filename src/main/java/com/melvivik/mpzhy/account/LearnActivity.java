/*
 * Shows a titled screen whose WebView loads the help/learn route of the main server once, at
 * creation, after the layout has been inflated.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;

public class LearnActivity extends AbsActivity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_learn);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("如何赚钱");
		webView = (WebView) findViewById(R.id.id_webView);
		loadPage();
	}

	private void loadPage() {
		// The route is appended as a query string to the prefix held in MainServer.zhy_server.
		String urlPath = MainServer.zhy_server + "?r=help/learn";
		this.webView.loadUrl(urlPath);
	};
}
