/*
 * Checks the bookmark screen of a logged-in reader. The list fills from the server, a row's info
 * view opens that row's message, and its delete view removes the bookmark from the list and from
 * what the server returns later. The screen is built directly with Robolectric. A second instance
 * built at the end reads the list afresh, to show that the delete reached the server.
 */
package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.torletia.android.WebContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCollectTest extends LoggedInTestCase {

	/** Job 19: the bookmarks from queryBookmarksList; a row opens its message; 删除 removes it here and on the stand-in. */
	@Test
	public void bookmarksListOpenAndDelete() {
		AccountActivity account = logIn("13800138000", "123456");
		// Nothing in the app starts this screen; it is started as the other account screens are.
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class,
				new Intent(account, MyCollectActivity.class)).setup().get();
		ExpandableListView list = collect.findViewById(R.id.colletListView);
		// Waiting for more than one group and more than two child views ensures the child at index
		// 1 exists and is bound.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 1 && list.getChildCount() > 2);
		int before = list.getExpandableListAdapter().getGroupCount();
		View row = list.getChildAt(1);
		String title = ((TextView) row.findViewById(R.id.c_title)).getText().toString();
		assertTrue(texts(list, true).contains(title));

		row.findViewById(R.id.info).performClick();
		Intent open = startedIntent(WebContainerActivity.class);
		assertEquals(title, ((MessageObject) open.getSerializableExtra("msgObject")).title);

		row.findViewById(R.id.delete).performClick();
		// The group count taken before the delete lets the wait target exactly one fewer group.
		// The toast confirms the server's success answer.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == before - 1);
		assertEquals("删除成功", toastText());
		waitFor(() -> true);
		assertFalse(texts(list, true).contains(title));

		MyCollectActivity again = Robolectric.buildActivity(MyCollectActivity.class,
				new Intent(account, MyCollectActivity.class)).setup().get();
		ExpandableListView list2 = again.findViewById(R.id.colletListView);
		// The rebuilt screen must load the reduced list from the server and still lack the deleted
		// title.
		waitFor(() -> list2.getExpandableListAdapter().getGroupCount() == before - 1 && list2.getChildCount() > 2);
		assertFalse(texts(list2, true).contains(title));
	}
}
