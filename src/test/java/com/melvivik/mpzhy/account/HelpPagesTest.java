/*
 * Checks that each help-style screen reachable from a logged-in account tab shows the expected
 * title and loads an HTML page containing an expected phrase. Every screen is opened through the
 * same tap the app uses, then handed to assertPage. assertPage reads the URL the WebView last
 * loaded and fetches that page, from the APK assets or over HTTP.
 */
package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.withdraw.WithdrawActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HelpPagesTest extends LoggedInTestCase {

	/** Job 24: the help screens load the stand-in's help routes, version and protocol the shipped asset pages. */
	@Test
	public void helpScreensLoadTheirPages() throws Exception {
		AccountActivity account = logIn("13800138000", "123456");
		WithdrawActivity earnings = start(account, R.id.id_layout_myincome, WithdrawActivity.class);
		assertPage(start(earnings, R.id.id_tv_learn, LearnActivity.class), "如何赚钱", "如何赚取收益");
		assertPage(start(account, R.id.nominateLayout, PromotionActivity.class), "我要推广", "推广活动");
		assertPage(start(account, R.id.layout_contact, ContactActivity.class), "联系我们", "service@example.com");
		assertPage(start(account, R.id.textView9, VersionActivity.class), "版本说明", "版本说明");
		assertPage(start(account, R.id.textView6, ProtocolActivity.class), "服务协议", "服务协议");
	}

	private static void assertPage(Activity screen, String title, String content) throws Exception {
		assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
		String url = shadowOf((WebView) screen.findViewById(R.id.id_webView)).getLastLoadedUrl();
		String asset = "file:///android_asset/";
		try (InputStream in = url.startsWith(asset) ? screen.getAssets().open(url.substring(asset.length()))
				: new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The URL is the assertion message, so a failure names the page that broke.
			assertTrue(url, page.startsWith("<!DOCTYPE html>") && page.contains(content));
		}
	}
}
