package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteTest extends LoggedInTestCase {

	/** Job 18 with the paging cursor: 13700137000 has nine favorites, newest (119, 50039) first. */
	@Test
	public void favoritesPageByLastIdOpenAndRemoveOnLongPress() {
		AccountActivity account = logIn("13700137000", "111111");
		FavoriteActivity fav = start(account, R.id.collects, FavoriteActivity.class);
		ListView list = fav.findViewById(R.id.id_list_favorite);
		waitFor(() -> list.getAdapter().getCount() == 10); // header, 8 rows, footer
		assertEquals("118", fav.listData.get(1).id);
		assertEquals("112", fav.listData.get(7).id);

		// load-more asks from the last row's id: only 111 is older; then query_count 0 adds nothing
		loadMore(list);
		waitFor(() -> fav.listData.size() == 9);
		assertEquals("111", fav.listData.get(8).id);
		loadMore(list);
		waitFor(() -> true);
		assertEquals(9, fav.listData.size());

		// a tap opens the article of that row (row 1 is the first under the refresh header)
		list.setSelection(0);
		waitFor(() -> true);
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent open = startedIntent(WebContainerActivity.class);
		assertEquals("50038", ((AdContextObject) open.getSerializableExtra("adcontext")).adsubmitid);

		// a long press asks first; OK removes the row here and on the stand-in
		String title = fav.listData.get(1).title;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals("您确定要删除此收藏的文章吗？", alert());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.id_tv_ok).performClick();
		waitFor(() -> fav.listData.size() == 8);
		assertFalse(texts(list, true).contains(title));

		FavoriteActivity again = start(account, R.id.collects, FavoriteActivity.class);
		waitFor(() -> again.listData.size() == 8);
		List<String> shown = texts(again.findViewById(R.id.id_list_favorite), false);
		assertTrue(shown.contains(fav.listData.get(1).title));
		assertFalse(shown.contains(title));
	}
}
