/*
 * Shows a titled screen whose WebView loads the contact help page from the main server.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;

public class ContactActivity extends AbsActivity {
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_contact);
		
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText("联系我们");
		
		webView = (WebView) findViewById(R.id.id_webView);
		loadPage();
	}
	
	private void loadPage() {
		// The address is the MainServer.zhy_server base with the help/contact route added as the r
		// query parameter.
		String urlPath = MainServer.zhy_server + "?r=help/contact";
		webView.loadUrl(urlPath);
	}

}
