/*
 * Shows the service agreement under the title 服务协议 by loading an HTML page bundled with the app
 * into a web view.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;

public class ProtocolActivity extends AbsActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_version);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("服务协议");

		webView = (WebView) findViewById(R.id.id_webView);
		loadPage();
	}

	private void loadPage() {

		String urlPath = "file:///android_asset/about.html";
		webView.loadUrl(urlPath);
	}
}
