package com.melvivik.mpzhy;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: Robolectric's WebView has no engine and drops postUrl; this one sends the post as a
 * WebView would and keeps the url and the page it answered.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
	public String postedUrl;
	public String postedPage;

	@Implementation
	protected void postUrl(String url, byte[] postData) throws Exception {
		postedUrl = url;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(postData);
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(page);
		}
		postedPage = page.toString("UTF-8");
	}
}
