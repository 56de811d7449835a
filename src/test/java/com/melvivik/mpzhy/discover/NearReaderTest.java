package com.melvivik.mpzhy.discover;

import static com.melvivik.mpzhy.discover.DiscoverTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.map.MapActivity;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NearReaderTest extends AppTestCase {

	NearReaderListActivity near;
	ListView rows;

	/** The app saves the phone's place (Tiananmen here) from MainActivity; Discover's button 3 opens the readers. */
	@Before
	public void openNearReaders() {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		launch(new Intent());
		waitFor(() -> new Settings(app).getValue("latitude").startsWith("39.9087"));

		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		near = start(discover, R.id.button3, NearReaderListActivity.class);
		rows = near.findViewById(R.id.ListView);
		waitFor(() -> rows.getCount() == 12 && rows.getChildCount() > 1);
	}

	/** Data row i (the list's row i + 1, under the refresh header), scrolled into view. */
	View row(int i) {
		scrollTo(rows, i + 1);
		return rows.getChildAt(i + 1 - rows.getFirstVisiblePosition());
	}

	@Test
	public void nearestReadersShowDistanceCommentsAndOpenMapAndArticle() {
		assertTrue(screen(near).contains("附近的读者"));
		TextView place = row(0).findViewById(R.id.near_add);
		assertEquals("北京市东城区王府井大街", place.getText().toString());
		assertTrue(((TextView) row(0).findViewById(R.id.near_distance)).getText().toString().matches("\\d{3,4}米"));
		// Only the first reader left a comment; the block shows its text.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_command).getVisibility());
		assertTrue(((TextView) row(0).findViewById(R.id.tv_command_text)).getText().length() > 0);
		assertEquals(View.GONE, row(1).findViewById(R.id.layout_command).getVisibility());

		place.performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, startedIntent(MapActivity.class)).setup().get();
		assertTrue(screen(map).contains("北京市东城区王府井大街")); // title and the marker's label

		row(1).findViewById(R.id.layout_msg).performClick();
		Intent web = startedIntent(WebContainerActivity.class);
		assertEquals(((TextView) row(1).findViewById(R.id.near_title)).getText().toString(),
				((MessageObject) web.getSerializableExtra("msgObject")).title);
	}

	/** Back from an article opened on a row (its requests set the server's listener), the list still pages. */
	@Test
	public void loadMorePagesByOffsetEmptyPageKeepsRowsRefreshStartsOver() {
		row(1).findViewById(R.id.layout_msg).performClick();
		Robolectric.buildActivity(WebContainerActivity.class, startedIntent(WebContainerActivity.class)).setup().pause().stop().destroy();
		scrollTo(rows, rows.getCount() - 2);
		waitFor(() -> rows.getCount() == 12 + 2);

		scrollTo(rows, 0);
		scrollTo(rows, rows.getCount() - 2);
		assertTrue(screen(near).contains("深圳市南山区科技园")); // the farthest reader, last on page 2
		View footer = near.listView.getFooterView();
		assertTrue(texts(footer, false).contains("正在加载..."));
		waitFor(() -> texts(footer, false).isEmpty());
		assertEquals(12 + 2, rows.getCount()); // the empty third page changed nothing

		scrollTo(rows, 1);
		pullDown(rows); // scrolls the list back over its (empty) header
		pullDown(rows);
		waitFor(() -> rows.getCount() == 10 + 2);
		assertEquals("北京市东城区王府井大街", ((TextView) row(0).findViewById(R.id.near_add)).getText().toString());

		// with the network down a pull stops and changes nothing
		whileDown(() -> {
			pullDown(rows);
			pullDown(rows);
			assertTrue(texts(rows.getChildAt(0), false).contains("正在刷新..."));
			waitFor(() -> texts(rows.getChildAt(0), false).isEmpty());
		});
		assertEquals(10 + 2, rows.getCount());
	}
}
