package com.melvivik.mpzhy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivity;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.PostingWebViewShadow;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.media.MediaDetailActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.entity.MediaObject;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@Config(shadows = PostingWebViewShadow.class)
public class Fragment1Test extends AppTestCase {

	private static int groups(ExpandableListView list) {
		return list.getExpandableListAdapter().getGroupCount();
	}

	/** Scrolls the list to the flat position and gives the texts the user sees then. */
	private static List<String> seenAt(ExpandableListView list, int flat) {
		list.setSelection(flat);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return texts(list, true);
	}

	/** The host's part: Fragment1, the second form of the channel feed, added to MainActivity once it has its GUID. */
	private static Fragment1 feed(MainActivity main) {
		waitFor(() -> new Settings(main).getGUId() != null);
		Fragment1 feed = new Fragment1(MainServer.TUIJIAN, main);
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commit();
		waitFor(() -> feed.getView() != null);
		return feed;
	}

	/** The hot-news carousel's page count. */
	private static int hotPages(ExpandableListView list) {
		return ((ViewPager) ((ViewGroup) list.findViewById(R.id.hotPlayView)).getChildAt(0)).getAdapter().getCount();
	}

	@Test
	public void groupedFeedShowsHotNewsGroupsCountsRefreshesLoadsMoreAndOpens() {
		MainActivityGroup group = launch(new Intent());
		MainActivity main = (MainActivity) group.getCurrentActivity();
		Fragment1 feed = feed(main);
		ExpandableListView list = feed.getView().findViewById(R.id.mExpadedListView);
		waitFor(() -> groups(list) > 0);
		assertEquals(5, groups(list)); // the newest five groups of 推荐, once
		assertEquals(5, hotPages(list));

		// hot news: the most read provider with its messages as carousel pages
		List<String> top = texts(list, true);
		assertTrue(top.toString(), top.containsAll(List.of("推荐精选", "手机摄影入门技巧")));
		View page = (View) ((View) onScreen(list, R.id.mPlayText)).getParent();
		page.performClick(); // a carousel page opens its message
		Intent hot = shadowOf(main).getNextStartedActivity();
		assertEquals("手机摄影入门技巧", ((MessageObject) hot.getSerializableExtra("msgObject")).title);
		// groups with their messages and comment counts
		int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		List<String> rows = seenAt(list, child);
		assertTrue(rows.toString(), rows.containsAll(List.of("家庭理财的第一课", "1评")));

		// load more appends the three older groups, a pull at the top brings back the newest five
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> groups(list) == 8);
		assertTrue(seenAt(list, list.getCount() - 2).contains("城市早高峰的十个观察"));
		while (list.getFirstVisiblePosition() > 0) { // the user scrolls back to the top
			list.scrollListBy(-list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		pullDown(list);
		waitFor(() -> groups(list) == 5);
		// with the network down a pull stops and changes nothing
		View header = ((AbPullExpandableListView) list).getHeaderView();
		whileDown(() -> {
			pullDown(list);
			assertTrue(texts(header, false).contains("正在刷新..."));
			waitFor(() -> texts(header, false).isEmpty());
		});
		assertEquals(5, groups(list));

		// leaving the tab and coming back re-counts the comments without loading the groups again
		group.findViewById(R.id.activity_group_radioButton1).performClick();
		group.findViewById(R.id.activity_group_radioButton0).performClick();
		waitFor(() -> true);
		assertEquals(5, groups(list));

		// a group opens its media, a message opens the article
		int group0 = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
		seenAt(list, group0);
		list.performItemClick(list.getChildAt(group0 - list.getFirstVisiblePosition()), group0, 0);
		Intent media = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaDetailActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("推荐精选", ((MediaObject) media.getSerializableExtra("media")).nickname);
		int message = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		seenAt(list, message);
		list.performItemClick(list.getChildAt(message - list.getFirstVisiblePosition()), message, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		WebContainerActivity article = Robolectric.buildActivity(WebContainerActivity.class, open).setup().get();
		PostingWebViewShadow web = Shadow.extract(article.findViewById(R.id.id_webView));
		assertEquals(backend + "?r=page/page&adsubmitid=50010&platform=1", web.postedUrl);
		assertTrue(web.postedPage.contains("<h2>家庭理财的第一课</h2>"));
		waitFor(() -> article.findViewById(R.id.id_layout_action_number).isShown());
		assertTrue(texts(article.getWindow().getDecorView(), false).contains("点赞30"));

		// the view built again (back from the back stack) shows the hot news once
		main.getSupportFragmentManager().beginTransaction().detach(feed).commit();
		waitFor(() -> feed.getView() == null);
		main.getSupportFragmentManager().beginTransaction().attach(feed).commit();
		waitFor(() -> feed.getView() != null && groups(feed.getView().findViewById(R.id.mExpadedListView)) > 0);
		assertEquals(5, hotPages(feed.getView().findViewById(R.id.mExpadedListView)));
	}

	/** With the network down the feed drops its loading mask once both requests failed. */
	@Test
	public void feedWithTheNetworkDownDropsItsMask() {
		MainActivity main = (MainActivity) launch(new Intent()).getCurrentActivity();
		waitFor(() -> new Settings(main).getGUId() != null);
		whileDown(() -> {
			View mask = feed(main).getView().findViewById(R.id.maskLayout);
			waitFor(() -> mask.getVisibility() == View.GONE);
		});
	}
}
