/*
 * Exercises the message list of a logged-in reader. It pages by ten, both through load-more and by
 * scrolling to the end. It toggles edit mode, which shows and hides a delete view on each row, and
 * deletes one row. The row helper finds a laid-out row by its title, so the checks do not depend
 * on scroll position.
 */
package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;

import org.junit.Test;

public class MyNewsTest extends LoggedInTestCase {

	/** Job 21: ten seeded messages, load-more adds ten, 编辑 shows 删除 on each row, 删除 removes that row, 取消 hides them. */
	@Test
	public void messagesLoadMoreEditDeleteCancel() {
		AccountActivity account = logIn("13800138000", "123456");
		MyNewsActivity news = start(account, R.id.textView8, MyNewsActivity.class);
		ExpandableListView list = news.findViewById(R.id.newsListView);
		TextView edit = news.findViewById(R.id.fanhui);
		waitFor(() -> true);
		// The first page holds ten groups, one per message.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(list, true).contains("测试消息1"));

		loadMore(list);
		waitFor(() -> true);
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		// scrolling on to row 20 shows the end again, which loads the next ten
		list.setSelection(list.getCount() - 2);
		waitFor(() -> true);
		assertTrue(texts(list, true).contains("测试消息20"));
		assertEquals(30, list.getExpandableListAdapter().getGroupCount());

		list.setSelection(0);
		waitFor(() -> true);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, row(list, "测试消息1").findViewById(R.id.delete).getVisibility());
		edit.performClick();
		waitFor(() -> true);
		assertEquals("取消", edit.getText().toString());
		for (int i = 1; i <= 4; i++) {
			assertEquals(View.VISIBLE, row(list, "测试消息" + i).findViewById(R.id.delete).getVisibility());
		}
		row(list, "测试消息2").findViewById(R.id.delete).performClick();
		waitFor(() -> true);
		// Deleting one of thirty rows leaves 29, and the neighbouring row stays shown.
		assertEquals(29, list.getExpandableListAdapter().getGroupCount());
		assertFalse(texts(list, true).contains("测试消息2"));
		assertTrue(texts(list, true).contains("测试消息3"));

		edit.performClick();
		waitFor(() -> true);
		// Leaving edit mode hides the delete view again on rows that remain, and the label returns
		// to 编辑.
		assertEquals(View.GONE, row(list, "测试消息3").findViewById(R.id.delete).getVisibility());
		assertEquals("编辑", edit.getText().toString());
	}

	/**
	 * Only views currently laid out are searched, so the title must be on screen. A miss fails the
	 * test with the title in the message.
	 */
	private static View row(ExpandableListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.c_title);
			if (t != null && t.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(title + " not shown");
	}
}
