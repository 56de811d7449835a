/*
 * Drives the push receiver the way the push service would. Each test posts a notification, then
 * broadcasts a received or opened action carrying a JSON extra, then runs the main looper. It then
 * checks the dialog, the notification drawer and the next started activity. What happens depends
 * on the extra's func value (1 for an ad, 2 for a forced logout) and on whether onTop last
 * reported this app's package or the launcher as the top task. The helpers share the application's
 * notification and activity manager shadows, so within one test notifications and queued started
 * intents carry over from push to push.
 */
package com.melvivik.mpzhy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.LancherActivity;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MyReceiver as the push service drives it, and the launch path it hands on to (jobs 1, 2, 33). */
public class MyReceiverTest extends AppTestCase {
	/**
	 * Extra for an ad push: func 1 plus ad id, title and cover URL, the last two percent-encoded;
	 * the tests expect the opened ad to hold them decoded.
	 */
	private static final String AD = "{\"func\":1,\"id\":\"50001\",\"title\":\"%E6%89%8B%E6%9C%BA%E6%91%84%E5%BD%B1\","
			+ "\"coverurl\":\"http%3A%2F%2Fimg%2Fc.jpg%3Fa%3D1\"}";
	/**
	 * Extra for a forced-logout push: func 2 and nothing else.
	 */
	private static final String LOGOUT = "{\"func\":2}";

	private final Application app = RuntimeEnvironment.getApplication();

	/** The push service: shows notification id, then broadcasts the action with its extras. */
	private void push(String action, int id, String extra) {
		// The notification is posted before the broadcast so that shown can later reveal whether
		// the receiver cancelled id.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, new Notification.Builder(app, "push").setSmallIcon(R.drawable.icon_me_normal).build());
		Intent i = new Intent(action);
		i.addCategory(app.getPackageName());
		i.putExtra("cn.jpush.android.NOTIFICATION_ID", id);
		i.putExtra("cn.jpush.android.ALERT", "提醒" + id);
		i.putExtra("cn.jpush.android.EXTRA", extra);
		app.sendBroadcast(i, "com.melvivik.mpzhy.permission.JPUSH_MESSAGE");
		// Idling the main looper delivers the broadcast and runs what the receiver posted, so the
		// checks after push already see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown(int id) {
		// False once notification id has been cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id) != null;
	}

	/** The task on top, as the system reports it: this app's or the home screen's. */
	private void onTop(String pkg) {
		// A single running task whose top activity belongs to pkg; passing the launcher package
		// makes the app look backgrounded.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private Intent nextStarted() {
		// Removes and returns the oldest queued started-activity intent, or null when none is
		// left, so each call consumes one.
		return shadowOf(app).getNextStartedActivity();
	}

	private static AdContextObject ad(Intent i) {
		// Fails unless the intent targets the web container, then returns the ad object under the
		// adcontext extra.
		assertEquals(WebContainerActivity.class.getName(), i.getComponent().getClassName());
		return (AdContextObject) i.getSerializableExtra("adcontext");
	}

	/** Taps a button of the dialog (its click arrives through the main looper). */
	private static void tap(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void adNotificationInForegroundOffersTheAdAndOpensIt() {
		launch(new Intent());
		onTop(app.getPackageName());
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 11, AD);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒11", message(confirm));
		assertTrue(shown(11));
		// The positive button opens the ad and only then clears 11, which stayed posted while the
		// dialog was open.
		tap(confirm, AlertDialog.BUTTON_POSITIVE);
		assertFalse(shown(11));
		Intent opened = nextStarted();
		AdContextObject ad = ad(opened);
		assertEquals("50001", ad.adsubmitid);
		assertEquals("手机摄影", ad.title);
		assertEquals("http://img/c.jpg?a=1", ad.coverurl);

		// The ad page shows its product (prices through CommonUtils.getMoneyType); bookmarking it
		// logged out asks to log in first (CommonUtils.ShowConfirm): 暂不登录 stays, 立即登录 opens login.
		WebContainerActivity page = Robolectric.buildActivity(WebContainerActivity.class, opened).setup().get();
		waitFor(() -> "售价¥128.00".equals(((TextView) page.findViewById(R.id.id_tv_oprice)).getText().toString()));
		assertEquals("原价¥168.00", ((TextView) page.findViewById(R.id.id_tv_dprice)).getText().toString());
		// Two rounds on the same page, one per prompt button, so the second round also shows the
		// prompt can be raised again after a cancel.
		for (int button : new int[] { R.id.id_tv_cancel, R.id.id_tv_ok }) {
			page.findViewById(R.id.right_bt).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.share7).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您未登录，请您先登录", alert());
			// Checks each view's label before clicking it.
			assertEquals(button == R.id.id_tv_ok ? "立即登录" : "暂不登录", ((TextView) ask.findViewById(button)).getText().toString());
			ask.findViewById(button).performClick();
			assertFalse(ask.isShowing());
			Intent next = nextStarted();
			assertEquals(button == R.id.id_tv_ok ? LoginActivity.class.getName() : null,
					next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void receiverBranchesForceLogoutOpenAdOrDoNothing() {
		MainActivityGroup group = launch(new Intent());
		// Logging in starts only once Settings holds a GUID.
		waitFor(() -> new Settings(app).getGUId() != null);
		logIn(loginScreen(group), "13800138000", "123456");
		Settings settings = new Settings(app);
		assertTrue(settings.getIsLogin());
		// Foreground from here on, so received pushes show a dialog instead of just waiting in the
		// drawer.
		onTop(app.getPackageName());
		// Received func 2: the logout is sent, the alert shows and the notification is cleared at once.
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 21, LOGOUT);
		assertEquals("提醒21", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(shown(21));
		// The logout completes later: isLogin turns false after a wait, and isLogouting is false
		// again by then.
		waitFor(() -> !settings.getIsLogin());
		assertFalse(settings.isLogouting());

		// Opened in the foreground: func 1 opens the ad at once, func 2 alerts and clears on OK only.
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 22, AD);
		assertFalse(shown(22));
		assertEquals("手机摄影", ad(nextStarted()).title);
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 23, LOGOUT);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒23", message(alert));
		// Unlike a received logout, an opened one keeps its notification until OK is tapped.
		assertTrue(shown(23));
		tap(alert, AlertDialog.BUTTON_POSITIVE);
		assertFalse(shown(23));
		// 稍后再看 on a received ad leaves it in the drawer.
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 24, AD);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button closes the dialog without cancelling 24, which the final loop
		// confirms.
		tap(alert, AlertDialog.BUTTON_NEUTRAL);

		// In the background a received notification waits in the drawer; bad or func-less extras do nothing.
		onTop("com.android.launcher");
		// With the launcher on top, both received pushes raise no dialog and stay posted.
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 25, AD);
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 29, LOGOUT);
		onTop(app.getPackageName());
		// Malformed JSON, an extra without func and an unknown func 3 each cause nothing: no new
		// dialog and no started activity.
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 26, "{func");
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 27, "{\"id\":\"50001\"}");
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 28, "{\"func\":3}");
		// Still the dialog from 24, so none of 25 to 29 raised one.
		assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
		// Every id from 24 to 29 is still posted.
		for (int id = 24; id <= 29; id++) {
			assertTrue(shown(id));
		}
	}

	@Test
	public void openedInBackgroundRelaunchesWithTheBundle() {
		// Backgrounded before any activity ran, an opened ad push starts LancherActivity instead
		// of the ad page.
		onTop("com.android.launcher");
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 31, AD);
		assertFalse(shown(31));
		Intent relaunch = nextStarted();
		assertEquals(LancherActivity.class.getName(), relaunch.getComponent().getClassName());
		// Launching with that intent makes the group open the ad it carries, so the next started
		// activity is the web container.
		MainActivityGroup group = launch(relaunch);
		AdContextObject ad = ad(nextStarted());
		assertEquals("50001", ad.adsubmitid);
		assertEquals("手机摄影", ad.title);
		assertEquals("http://img/c.jpg?a=1", ad.coverurl);

		logIn(loginScreen(group), "13800138000", "123456");
		// The launcher is still reported on top, so the opened logout also relaunches: func
		// travels in the messageidbundle extra and 32 stays posted.
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", 32, LOGOUT);
		relaunch = nextStarted();
		Bundle bundle = relaunch.getBundleExtra("messageidbundle");
		assertEquals(2, bundle.getInt("func"));
		assertTrue(shown(32));
		launch(relaunch);
		// The relaunched group sends the forced logout and alerts.
		waitFor(() -> !new Settings(group).getIsLogin());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒32", message(alert));
		// Notification 32 is cleared only when this alert's OK is tapped.
		tap(alert, AlertDialog.BUTTON_POSITIVE);
		assertFalse(shown(32));
	}
}
