package com.melvivik.mpzhy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReadingTabTest extends AppTestCase {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The text of a view of the list row at position (row 0 is the refresh header), or null if hidden. */
	private static String row(ListView list, int position, int id) {
		TextView v = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	private static Settings settings() {
		return new Settings(RuntimeEnvironment.getApplication());
	}

	private static void logInThroughAccountTab(MainActivityGroup group, String phone, String password) {
		logIn(loginScreen(group), phone, password);
		assertTrue(settings().getIsLogin());
	}

	@Test
	public void firstRunRegistersTheDeviceAndLaterRunsUseTheSavedGuid() {
		shownList(launch(new Intent()));
		String guid = settings().getGUId();
		int toasts = ShadowToast.shownToastCount();
		assertTrue(toastText().contains("\"desc\":\"" + guid + "\""));

		shownList(launch(new Intent())); // a later run: the channels come without a device request
		assertEquals(guid, settings().getGUId());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void channelRowsShowCountsAndRefreshPrependsOrReplacesAndLoadMoreAppends() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		MainActivityGroup group = launch(new Intent());
		shownList(group);
		viewWithText(group.getWindow().getDecorView(), "体育").performClick();
		drawFrames(group.getWindow().getDecorView()); // the pager scrolls to the tab
		waitFor(() -> "周末球赛前瞻".equals(row(shownList(group), 1, R.id.id_tv_title)));
		ListView list = shownList(group);
		assertEquals(2 + 2, list.getCount()); // 50052 and 50051 between header and footer
		assertEquals(null, row(list, 1, R.id.id_tv_total_amount));
		assertEquals(null, row(list, 1, R.id.id_tv_left_amount));
		assertEquals("点赞36", row(list, 1, R.id.id_tv_praisecount));
		assertEquals("投放100", row(list, 2, R.id.id_tv_total_amount));
		assertEquals("剩余60", row(list, 2, R.id.id_tv_left_amount));
		assertEquals("2023年11月16日 22时", row(list, 1, R.id.id_tv_time)); // 24-hour

		// with the network down a pull stops and changes nothing
		whileDown(() -> {
			pullDown(list);
			assertTrue(texts(list.getChildAt(0), false).contains("正在刷新..."));
			waitFor(() -> texts(list.getChildAt(0), false).isEmpty());
		});
		assertEquals(2 + 2, list.getCount());

		// fewer than 8 newer articles go on top, newest first
		StandInServer.current.addArticle("21", "体育快讯A");
		StandInServer.current.addArticle("21", "体育快讯B");
		pullDown(list);
		waitFor(() -> list.getCount() == 4 + 2);
		assertEquals("体育快讯B", row(list, 1, R.id.id_tv_title));
		assertEquals("体育快讯A", row(list, 2, R.id.id_tv_title));
		assertEquals(null, row(list, 1, R.id.id_tv_readcount)); // a new article has no reads yet

		// 8 or more replace the list
		for (int i = 1; i <= 8; i++) {
			StandInServer.current.addArticle("21", "体育头条" + i);
		}
		pullDown(list);
		waitFor(() -> list.getCount() == 8 + 2);
		assertEquals("体育头条8", row(list, 1, R.id.id_tv_title));

		// load more appends the older ones after the last
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> list.getCount() == 12 + 2);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("马拉松新手训练", row(list, 12, R.id.id_tv_title));
	}

	@Test
	public void savedSessionIsCheckedOnLaunch() throws Exception {
		MainActivityGroup first = launch(new Intent());
		shownList(first);
		logInThroughAccountTab(first, "13900139000", "654321");

		shownList(launch(new Intent())); // a valid session stays
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(settings().getIsLogin());

		settings().saveAccesstoken("expired"); // the server no longer knows this session: data.result "0"
		launch(new Intent());
		waitFor(() -> !settings().getIsLogin());
		assertEquals("", settings().getUserName());

		settings().saveIfLogin(true);
		settings().saveGUID("UNKNOWNDEVICE"); // the server no longer knows the device: its loginmsg shows
		launch(new Intent());
		waitFor(() -> "设备认证失败".equals(toastText()));
	}

	@Test
	public void pendingLogoutIsRetriedOnLaunch() {
		MainActivityGroup first = launch(new Intent());
		shownList(first);
		logInThroughAccountTab(first, "13900139000", "654321");
		settings().logLogouting("13900139000", true); // a forced logout whose request failed

		launch(new Intent());
		waitFor(() -> !settings().isLogouting());
		assertTrue(!settings().getIsLogin());
	}
}

