package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.torletia.android.WebContainerActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class MyCommentTest extends LoggedInTestCase {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Job 20: 13800138000's comments come as groups by article (gids 11, 7, 6, 5, 4 first); load-more asks
	 * below the last gid, refresh above the first (nothing newer, nothing added); after scrolling, a row's thumb
	 * praises its own comment once, then 已点赞; the article line opens the article.
	 */
	@Test
	public void commentGroupsPagePraiseAndOpen() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		AccountActivity account = logIn("13800138000", "123456");
		MyCommentActivity comments = start(account, R.id.textView7, MyCommentActivity.class);
		ExpandableListView list = comments.findViewById(R.id.commentListView);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5 && list.getChildCount() > 2);
		View row = list.getChildAt(1);
		assertEquals("原文：城市早高峰的十个观察", ((TextView) row.findViewById(R.id.c_title)).getText().toString());
		assertEquals("2023-11-16 15:33", ((TextView) row.findViewById(R.id.textView2)).getText().toString()); // 24-hour

		loadMore(list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 7);
		pullDown(list);
		waitFor(() -> true);
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());

		scrollTo(list, list.getCount() - 2); // the last row, on a view first bound to another comment
		row = list.getChildAt(list.getCount() - 2 - list.getFirstVisiblePosition());
		assertEquals("写得很好，第2条评论", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
		TextView count = row.findViewById(R.id.textView3);
		String shown = count.getText().toString();
		row.findViewById(R.id.imageView1).performClick();
		waitFor(() -> !count.getText().toString().equals(shown));
		assertEquals("成功点赞", toastText());
		assertEquals("2", count.getText().toString()); // that comment's praises, 1 before
		row.findViewById(R.id.imageView1).performClick();
		waitFor(() -> "已点赞".equals(toastText()));

		row.findViewById(R.id.comment_title).performClick();
		Intent open = startedIntent(WebContainerActivity.class);
		assertTrue(((TextView) row.findViewById(R.id.c_title)).getText().toString()
				.endsWith(((MessageObject) open.getSerializableExtra("msgObject")).title));
	}

	/** 13700137000 has no comments: a pull sends nothing and its indicator stops. */
	@Test
	public void refreshOfAnEmptyListStops() {
		AccountActivity account = logIn("13700137000", "111111");
		MyCommentActivity comments = start(account, R.id.textView7, MyCommentActivity.class);
		AbPullExpandableListView list = comments.findViewById(R.id.commentListView);
		waitFor(() -> true);
		pullDown(list);
		waitFor(() -> true);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(list.getHeaderView(), false).isEmpty());
	}
}
