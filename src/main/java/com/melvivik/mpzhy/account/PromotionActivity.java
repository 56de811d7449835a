/*
 * Opens a screen titled 我要推广 whose web view loads the promotion help page. The address is built by
 * appending the query "?r=help/promotion" directly to MainServer.zhy_server.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;

public class PromotionActivity  extends AbsActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_learn);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我要推广");

		webView = (WebView) findViewById(R.id.id_webView);

		loadPage();
	}

	private void loadPage() {

		StringBuilder sBuilder = new StringBuilder();

		// Nothing is inserted between the server base and the query string, so the base value must
		// accept "?r=..." right after it.
		sBuilder.append(MainServer.zhy_server);
		sBuilder.append("?r=help/promotion");
		String urlPath = sBuilder.toString();

		webView.loadUrl(urlPath);
	}
}
