/*
 * Robolectric tests that drive DiscoverActivity and the search, hot, nearby and recommendation
 * screens its buttons open, checking which activity each tap starts and what text then shows.
 * Every test builds a fresh DiscoverActivity and reaches the screen under test through one of its
 * buttons. The helpers screen and tapOpensArticle are shared with NearReaderTest. The last test
 * points MainServer.zhy_server at a second StandInServer and puts back the shared backend in a
 * finally block, so later tests are not affected.
 */
package com.melvivik.mpzhy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullGridView;
import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.server.StandInServer;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends AppTestCase {

	static List<String> screen(Activity a) {
		// Reads from the decor view, so the list holds every text in the window, title bar
		// included.
		return texts(a.getWindow().getDecorView(), false);
	}

	/** Asserts the article tapped at position opens WebContainerActivity with that message. */
	static void tapOpensArticle(Activity a, AbsListView list, int position, String title) {
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible one: position 3 with row 1 at the top is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Intent web = startedIntent(WebContainerActivity.class);
		// The article travels as a Serializable under "msgObject", so comparing its title ties the
		// opened page to the tapped row.
		assertEquals(title, ((MessageObject) web.getSerializableExtra("msgObject")).title);
	}

	@Test
	public void discoverRoutesSearchFieldButtonAndCategoryTags() {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		discover.findViewById(R.id.button1).performClick();
		startedIntent(SearchActivity.class);
		// Giving focus to the search field must also start SearchActivity, so the field is a
		// second way into search.
		discover.findViewById(R.id.editText1).requestFocus();
		startedIntent(SearchActivity.class);

		int[] buttons = { R.id.button2, R.id.button3, R.id.button4 };
		Class<?>[] screens = { DiscoverListActivity.class, NearReaderListActivity.class, RecommendListActivity.class };
		// Buttons 2 to 4 each send their own number as the "tag" extra: i = 0 is button2 and
		// expects "2".
		for (int i = 0; i < 3; i++) {
			discover.findViewById(buttons[i]).performClick();
			Intent intent = startedIntent(screens[i]);
			assertEquals(String.valueOf(i + 2), intent.getStringExtra("tag"));
		}
	}

	@Test
	public void searchListsArticlesByTitleThenMediaByNameAndOpensOne() {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		SearchActivity search = start(discover, R.id.button1, SearchActivity.class);
		ListView rows = search.findViewById(R.id.ListView);

		((EditText) search.findViewById(R.id.editText1)).setText("年报");
		search.findViewById(R.id.button1).performClick();
		// Waiting on both counts makes sure the single result row is laid out before its texts are
		// read.
		waitFor(() -> rows.getCount() == 1 && rows.getChildCount() == 1);
		assertTrue(screen(search).contains("读懂一份年报"));
		assertTrue(screen(search).contains("阅读：509"));

		// mediaTv switches the search from article titles to media names, so the next query
		// matches an account rather than an article.
		search.findViewById(R.id.mediaTv).performClick();
		((EditText) search.findViewById(R.id.editText1)).setText("推荐精选");
		search.findViewById(R.id.button1).performClick();
		waitFor(() -> rows.getCount() == 6 && rows.getChildCount() > 0);
		assertFalse(screen(search).contains("读懂一份年报"));
		assertTrue(screen(search).contains("手机摄影入门技巧"));
		tapOpensArticle(search, rows, 0, "手机摄影入门技巧");
	}

	@Test
	public void hotSearchesListTheMostRead() {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		DiscoverListActivity hot = start(discover, R.id.button2, DiscoverListActivity.class);
		ListView rows = hot.findViewById(R.id.mPullListView);
		// More than three laid-out rows are needed so both titles compared below are on screen.
		waitFor(() -> rows.getChildCount() > 3);
		List<String> text = screen(hot);
		assertTrue(text.contains("热门搜索"));
		// The hot list is ordered by reads, so the more-read article comes first.
		assertTrue(text.indexOf("读懂一份年报") < text.indexOf("本周要闻速览"));
	}

	@Test
	public void recommendationsGridOpensTheTappedMessage() {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		RecommendListActivity recommend = start(discover, R.id.button4, RecommendListActivity.class);
		// AbPullGridView wraps the real GridView, and the items are read from that inner grid.
		GridView grid = ((AbPullGridView) recommend.findViewById(R.id.gridView)).getGridView();
		waitFor(() -> grid.getChildCount() > 1);
		assertTrue(screen(recommend).contains("向您推荐"));
		String first = ((MessageObject) grid.getItemAtPosition(0)).title;
		assertTrue(screen(recommend).contains(first));
		tapOpensArticle(recommend, grid, 1, ((MessageObject) grid.getItemAtPosition(1)).title);
	}

	@Test
	public void recommendationsShowTheServersNoticeWhileNothingIsLiked() throws Exception {
		// A second stand-in over the seed with no likes.
		StandInServer unliked = standIn(seed -> {
			// Every article's "good" is set to 0, so the server has no liked article to recommend.
			JSONArray articles = seed.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				articles.getJSONObject(i).put("good", 0);
			}
		});
		MainServer.zhy_server = unliked.start();
		try {
			DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
			RecommendListActivity recommend = start(discover, R.id.button4, RecommendListActivity.class);
			// With nothing liked, the screen shows the server's notice as a toast and leaves the
			// grid empty.
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("暂无推荐", toastText());
			assertEquals(0, ((AbPullGridView) recommend.findViewById(R.id.gridView)).getGridView().getCount());
		} finally {
			// Restoring the shared backend in finally keeps the following tests on it even when an
			// assertion fails.
			MainServer.zhy_server = backend;
			unliked.stop();
		}
	}
}
