/*
 * Tests the article page, WebContainerActivity, opened from a channel row and from a tapped push
 * notification. It covers the POSTed page request, the counts bar and product card, and the share
 * menu's WeChat, browser, bookmark and QQ entries. PostingWebViewShadow takes the WebView's place
 * so the test can read the URL and page posted to it. The helpers open a page from a push Bundle,
 * test visibility, collect window texts, and tap views of the latest dialog. After each tap they
 * idle the main looper so its effects land before the next check.
 */
package com.melvivik.mpzhy.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.PostingWebViewShadow;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.torletia.android.WebContainerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = PostingWebViewShadow.class)
public class ArticlePageTest extends AppTestCase {

	/** Opens the article a tapped push notification names (func 1), once the device is registered. */
	private static WebContainerActivity openFromPush(String adsubmitid, String title) {
		Bundle push = new Bundle();
		push.putInt("func", 1);
		push.putString("adsubmitid", adsubmitid);
		push.putString("title", title);
		push.putString("coverurl", backend + "?r=img/cover&id=" + adsubmitid);
		MainActivityGroup group = launch(new Intent().putExtra("messageidbundle", push));
		// The started article intent is read only after a GUId is stored, the point at which the
		// push is acted on.
		waitFor(() -> new Settings(group).getGUId() != null);
		return Robolectric.buildActivity(WebContainerActivity.class, startedIntent(WebContainerActivity.class)).setup().get();
	}

	private static boolean shown(WebContainerActivity page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static List<String> texts(WebContainerActivity page) {
		return texts(page.getWindow().getDecorView(), false);
	}

	/** Taps 分享 and then an entry of the share menu. */
	private static void share(WebContainerActivity page, int entry) {
		page.findViewById(R.id.right_bt).performClick();
		tapInDialog(entry);
	}

	/** Taps a view of the latest dialog (the share menu or a confirm/alert). */
	private static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling the main looper runs what the tap posted, such as dismissing the dialog or
		// starting the next one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
		// Returns null when the latest dialog has no message view or keeps it hidden, so a share
		// menu reads as no message.
		return message != null && message.isShown() ? message.getText().toString() : null;
	}

	@Test
	public void channelRowOpensArticlePostedWithAuthShowingCountsAndProduct() {
		MainActivityGroup group = launch(new Intent());
		ListView rows = shownList(group);
		rows.setSelection(10); // 老街巷里的手艺人 (50003), the 10th article of 推荐
		// A short idle lets the list lay out the rows around position 10. The child index is that
		// position minus the first visible position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		rows.performItemClick(rows.getChildAt(10 - rows.getFirstVisiblePosition()), 10, rows.getItemIdAtPosition(10));
		WebContainerActivity page = Robolectric.buildActivity(WebContainerActivity.class,
				startedIntent(WebContainerActivity.class)).setup().get();

		PostingWebViewShadow web = Shadow.extract(page.findViewById(R.id.id_webView));
		// postedUrl and postedPage are recorded by the shadow. The article id and platform travel
		// in the URL, and the page body must hold the article's heading.
		assertEquals(backend + "?r=page/page&adsubmitid=50003&platform=1", web.postedUrl);
		assertTrue(web.postedPage, web.postedPage.contains("<h2>老街巷里的手艺人</h2>")); // the auth string was accepted
		waitFor(() -> shown(page, R.id.id_layout_action_number) && shown(page, R.id.id_layout_product));
		List<String> text = texts(page);
		assertTrue(text.toString(), text.containsAll(List.of("点赞59", "手艺人纪录片", "免费观看完整纪录片", "查看")));
		assertTrue(((TextView) page.findViewById(R.id.id_tv_readcount)).getText().toString().matches("阅读\\d+"));
		// This product card has no price block, unlike the purchasable product checked in the next
		// test.
		assertTrue(!shown(page, R.id.id_layout_price));

		page.findViewById(R.id.id_layout_product).performClick();
		// The product card opens its link in the same WebView.
		assertEquals(backend + "?r=help/learn", web.getLastLoadedUrl());
	}

	@Test
	public void productCardFollowsPtypeAndCountsNeedFunc2On() throws Exception {
		WebContainerActivity buy = openFromPush("50001", "城市早高峰的十个观察");
		waitFor(() -> shown(buy, R.id.id_layout_action_number) && shown(buy, R.id.id_layout_product));
		assertTrue(texts(buy).containsAll(List.of("江南明前龙井", "原价¥168.00", "售价¥128.00", "购买")));
		assertTrue(!shown(buy, R.id.id_tv_product_desc));

		// Func 2 is switched off on the server for this page only, which hides the counts bar. The
		// finally block switches it back for later tests.
		StandInServer.current.setFuncStatus(2, 0);
		try {
			WebContainerActivity download = openFromPush("50013", "本周要闻速览");
			waitFor(() -> shown(download, R.id.id_layout_product));
			Thread.sleep(300); // the func list answers too
			waitFor(() -> true);
			assertTrue(!shown(download, R.id.id_layout_action_number));
			assertTrue(texts(download).containsAll(List.of("阅读助手", "下载阅读助手应用", "下载")));
			assertTrue(!shown(download, R.id.id_layout_price));
		} finally {
			StandInServer.current.setFuncStatus(2, 1);
		}

		WebContainerActivity none = openFromPush("50002", "一杯茶里的江南春色");
		waitFor(() -> shown(none, R.id.id_layout_action_number));
		Thread.sleep(300); // the product query answers too
		waitFor(() -> true);
		// With no product for this article, the card stays hidden even after the product query has
		// answered.
		assertTrue(!shown(none, R.id.id_layout_product));
	}

	@Test
	public void shareMenuNeedsLoginThenSharesToWeChatOpensBrowserAndBookmarks() throws Exception {
		// lastRequest is static, so it is cleared first to keep a request from an earlier test
		// from being read.
		WXApiStandIn.lastRequest = null;
		WebContainerActivity page = openFromPush("50012", "手机摄影入门技巧");
		share(page, R.id.share1);
		assertEquals("您未登录，请您先登录", dialogMessage());
		tapInDialog(R.id.id_tv_ok);
		Intent login = startedIntent(LoginActivity.class);
		waitFor(() -> true);
		assertNull(WXApiStandIn.lastRequest); // nothing was sent

		// The login runs on the LoginActivity the confirm started, while the article page stays
		// open for the next share.
		logIn(login, "13700137000", "111111");
		share(page, R.id.share1); // 朋友圈
		waitFor(() -> WXApiStandIn.lastRequest != null);
		SendMessageToWX.Req req = WXApiStandIn.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("手机摄影入门技巧", req.message.title);
		assertTrue(req.message.thumbData.length > 0);
		String shareUrl = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// The link is matched in full, with only the cr value free to vary. It is then fetched to
		// prove the server serves the article there.
		assertTrue(shareUrl, shareUrl.matches(java.util.regex.Pattern.quote(backend)
				+ "\\?r=page/page&cx=50012&ct=1&cr=[0-9]+&dt1=0&dt2=0"));
		assertTrue(new String(new java.net.URL(shareUrl).openStream().readAllBytes(), "UTF-8").contains("手机摄影入门技巧"));

		WXApiStandIn.lastRequest = null;
		share(page, R.id.share2); // 好友
		waitFor(() -> WXApiStandIn.lastRequest != null);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXApiStandIn.lastRequest.scene);

		share(page, R.id.share6); // 浏览器
		// The browser entry starts an ACTION_VIEW intent on the browser route rather than the page
		// route.
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(backend + "?r=page/browser&adsubmitid=50012", browser.getDataString());

		share(page, R.id.share7); // 收藏
		// A bookmark reports its result as a dialog message.
		waitFor(() -> "收藏成功".equals(dialogMessage()));
	}

	@Test
	public void bookmarkOfAnArticleTheServerLacksShowsTheFailure() {
		WebContainerActivity page = openFromPush("59999", "已删除的文章");
		// The first bookmark tap asks for login. OK on that prompt starts LoginActivity, and after
		// the login the second tap reaches the server, which answers with a failure.
		share(page, R.id.share7);
		tapInDialog(R.id.id_tv_ok);
		logIn(startedIntent(LoginActivity.class), "13700137000", "111111");
		share(page, R.id.share7);
		waitFor(() -> "收藏失败，请稍后再试".equals(dialogMessage()));
	}

	@Test
	public void qqSharesReachTheQqStandInAndShowItsAnswer() {
		WebContainerActivity page = openFromPush("50012", "手机摄影入门技巧");
		String url = backend + "?r=page/browser&adsubmitid=50012", cover = backend + "?r=img/cover&id=50012";
		// Both QQ shares are called directly with title, empty summary, link and cover, and each
		// outcome arrives as a toast.
		page.DoShareQZone("手机摄影入门技巧", "", url, cover);
		waitFor(() -> "已分享到QQ空间".equals(toastText()));
		page.DoShareQFriend("手机摄影入门技巧", "", url, cover);
		waitFor(() -> "已分享给QQ好友".equals(toastText()));
	}
}
