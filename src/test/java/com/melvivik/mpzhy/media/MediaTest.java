package com.melvivik.mpzhy.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MediaTest extends AppTestCase {

	ActivityController<MediaActivity> controller;
	MediaActivity media;

	/** Opens the media channels; the first tab (推荐) lists its two accounts. */
	ListView openMedia() {
		controller = Robolectric.buildActivity(MediaActivity.class).setup();
		media = controller.get();
		waitFor(() -> {
			ListView rows = onScreen(media.getWindow().getDecorView(), R.id.mListView);
			return rows != null && rows.getCount() == 2 + 2 && rows.getChildCount() > 2;
		});
		return onScreen(media.getWindow().getDecorView(), R.id.mListView);
	}

	List<String> screen(Activity a) {
		return texts(a.getWindow().getDecorView(), true);
	}

	/** The follow button of the row showing this account. */
	Button followButton(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView title = row.findViewById(R.id.textView1);
			if (title != null && title.getText().toString().equals(name)) {
				return row.findViewById(R.id.button1);
			}
		}
		return null;
	}

	@Test
	public void channelsFollowedTabNeedsLoginThenFollowAndUnfollowRefreshTheList() {
		launch(new Intent());
		waitFor(() -> new Settings(RuntimeEnvironment.getApplication()).getGUId() != null); // the device is registered
		ListView rows = openMedia();
		for (String tab : new String[] { MainServer.TUIJIAN_, MainServer.ZONGHE_, MainServer.TIYU_ }) {
			assertTrue(tab, texts(media.getWindow().getDecorView(), false).contains(tab));
		}
		assertTrue(screen(media).contains("推荐观察"));
		assertEquals("添加关注", followButton(rows, "推荐观察").getText().toString());
		Menu menu = new RoboMenu(media); // what the menu key shows
		assertTrue(media.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));

		// 我关注的 without a login opens the login screen; log in there and come back.
		onScreen(media.getWindow().getDecorView(), R.id.my).performClick();
		Intent login = startedIntent(LoginActivity.class);
		controller.pause().stop();
		logIn(login, "13800138000", "123456");
		controller.restart().start().resume();
		waitFor(() -> "取消关注".equals(followButton(rows, "推荐观察").getText().toString()));
		assertEquals(2 + 2, rows.getCount());

		onScreen(media.getWindow().getDecorView(), R.id.my).performClick();
		waitFor(() -> rows.getCount() == 1 + 2 && rows.getChildCount() > 1);
		assertTrue(screen(media).contains("推荐观察"));
		assertTrue(!screen(media).contains("推荐精选"));
		onScreen(media.getWindow().getDecorView(), R.id.all).performClick();
		waitFor(() -> rows.getCount() == 2 + 2 && followButton(rows, "推荐精选") != null);

		followButton(rows, "推荐精选").performClick();
		waitFor(() -> "取消关注".equals(followButton(rows, "推荐精选").getText().toString()));
		assertEquals(2 + 2, rows.getCount());
		followButton(rows, "推荐精选").performClick();
		waitFor(() -> "添加关注".equals(followButton(rows, "推荐精选").getText().toString()));
		assertEquals(2 + 2, rows.getCount());
	}

	/** A load-more page, logged in, shows which accounts the user follows (20 more accounts in 推荐, the last followed). */
	@Test
	public void loadMoreLoggedInKeepsTheFollowFlag() throws Exception {
		StandInServer many = standIn(seed -> {
			JSONArray providers = seed.getJSONArray("providers");
			for (int i = 0; i < 20; i++) {
				providers.put(new JSONObject(providers.getJSONObject(0).toString()).put("providerid", "90" + i / 10 + i % 10)
						.put("nickname", "推荐号" + i));
			}
			seed.getJSONArray("follows").put(new JSONObject().put("userid", "1").put("providerid", "9019"));
		});
		MainServer.zhy_server = many.start();
		try {
			MainActivityGroup group = launch(new Intent());
			waitFor(() -> new Settings(group).getGUId() != null);
			logIn(loginScreen(group), "13800138000", "123456");
			controller = Robolectric.buildActivity(MediaActivity.class).setup();
			media = controller.get();
			waitFor(() -> {
				ListView rows = onScreen(media.getWindow().getDecorView(), R.id.mListView);
				return rows != null && rows.getCount() == 20 + 2 && rows.getChildCount() > 2;
			});
			ListView rows = onScreen(media.getWindow().getDecorView(), R.id.mListView);
			scrollTo(rows, rows.getCount() - 2);
			waitFor(() -> rows.getCount() == 22 + 2);
			scrollTo(rows, rows.getCount() - 2);
			assertEquals("取消关注", followButton(rows, "推荐号19").getText().toString());
		} finally {
			MainServer.zhy_server = backend;
			many.stop();
		}
	}

	@Test
	public void detailChainsCountsThenGroupedMessagesAndCursorsAddNoRepeats() {
		ListView rows = openMedia();
		rows.getChildAt(1).findViewById(R.id.media_layout).performClick();
		MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class,
				startedIntent(MediaDetailActivity.class)).setup().get();
		ExpandableListView groups = detail.findViewById(R.id.mediaListView);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 4 && groups.getChildCount() > 2);
		List<String> text = texts(detail.getWindow().getDecorView(), false);
		assertTrue(text.contains("推荐观察"));
		assertTrue(text.contains("文章数量(6)"));
		assertTrue(text.contains("关注数量(2)"));
		assertTrue(text.contains("夜市经济的烟火气")); // the newest message, shown expanded

		// Refresh asks for groups newer than the first, load-more for older than the last: none here. With the
		// network down a pull stops, and a load-more after it still asks below the last group.
		View header = ((AbPullExpandableListView) groups).getHeaderView();
		View footer = ((AbPullExpandableListView) groups).getFooterView();
		Runnable pull = () -> {
			pullDown(groups); // scrolls the list back over its header
			pullDown(groups);
			assertTrue(texts(header, false).contains("正在刷新..."));
			waitFor(() -> texts(header, false).isEmpty());
		};
		for (boolean down : new boolean[] { false, true }) {
			scrollTo(groups, 1);
			if (down) {
				whileDown(pull);
			} else {
				pull.run();
			}
			scrollTo(groups, groups.getCount() - 2);
			assertTrue(texts(footer, false).contains("正在加载..."));
			waitFor(() -> texts(footer, false).isEmpty());
			assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
		}

		groups.setSelection(0);
		waitFor(() -> groups.getChildCount() > 2);
		View child = groups.getChildAt(2 - groups.getFirstVisiblePosition());
		groups.performItemClick(child, 2, 2);
		Intent web = startedIntent(WebContainerActivity.class);
		assertEquals(((TextView) child.findViewById(R.id.c_title)).getText().toString(),
				((MessageObject) web.getSerializableExtra("msgObject")).title);
	}

	/**
	 * Back from a message opened on a media detail (its requests set the server's listener), a refresh puts the
	 * newly published day-group on top; a second refresh and a load-more at the end change nothing. A load-more and
	 * a refresh that find nothing start no other load-more as the list, shorter than the screen, lays out again
	 * without its footer and header.
	 */
	@Test
	@Config(qualifiers = "h610dp")
	public void detailRefreshAfterAnOpenedMessagePutsNewerGroupsOnTop() throws Exception {
		openMedia();
		viewWithText(media.getWindow().getDecorView(), MainServer.ZONGHE_).performClick();
		drawFrames(media.getWindow().getDecorView()); // the pager scrolls to the tab
		ListView rows = onScreen(media.getWindow().getDecorView(), R.id.mListView);
		waitFor(() -> followButton(rows, "综合观察") != null);
		rows.getChildAt(1).findViewById(R.id.media_layout).performClick();
		MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class,
				startedIntent(MediaDetailActivity.class)).setup().get();
		ExpandableListView groups = detail.findViewById(R.id.mediaListView);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		waitFor(() -> adapter.getGroupCount() == 1 && groups.getChildCount() > 2);
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		Robolectric.buildActivity(WebContainerActivity.class, startedIntent(WebContainerActivity.class)).setup().pause().stop().destroy();
		View header = ((AbPullExpandableListView) groups).getHeaderView();
		View footer = ((AbPullExpandableListView) groups).getFooterView();
		loadMore(groups);
		waitFor(() -> texts(footer, false).isEmpty());
		TextView loading = (TextView) ((ViewGroup) footer).getChildAt(1);
		loading.setText(null); // 正在加载... comes back only if a load-more starts again
		drawFrames(detail.getWindow().getDecorView()); // the list lays out without its footer
		pullDown(groups); // nothing newer yet
		waitFor(() -> texts(header, false).isEmpty());
		drawFrames(detail.getWindow().getDecorView()); // and without its header
		assertEquals("a load-more that nobody started", "", loading.getText().toString());

		StandInServer.current.addArticle(MainServer.ZONGHE, "综合快讯");
		pullDown(groups);
		waitFor(() -> adapter.getGroupCount() == 2);
		assertEquals("综合快讯", ((MessageObject) adapter.getChild(0, 0)).title);
		pullDown(groups);
		assertTrue(texts(header, false).contains("正在刷新..."));
		waitFor(() -> texts(header, false).isEmpty());
		scrollTo(groups, groups.getCount() - 2);
		assertTrue(texts(footer, false).contains("正在加载..."));
		waitFor(() -> texts(footer, false).isEmpty());
		assertEquals(2, adapter.getGroupCount());
	}
}
