/*
 * Shows version notes by setting the title and loading a bundled HTML page from the app's assets
 * into a WebView.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;

public class VersionActivity extends AbsActivity{
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_version);
		((TextView) findViewById(R.id.title)).setText("版本说明");	
		webView= (WebView) findViewById(R.id.id_webView);
		loadPage();
		
	}
	
	private void loadPage() {
		String urlPath = "file:///android_asset/ver.html";
		webView.loadUrl(urlPath);
	}
}
