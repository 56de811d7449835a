package com.melvivik.mpzhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), as the host would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealActivityGroupShadow.class)
public abstract class AppTestCase {
	protected static String backend;

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = StandInServer.start(0);
			// The app's one server setting (MainServer.zhy_server) points at this machine.
			System.setProperty("mpzhy.server", backend);
		}
		// The host's part: LocalActivityManager needs the SDK-sandbox activity context off under Robolectric.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Replies still on their way land on this test's screens, not in the next test's setup. */
	@After
	public void letRepliesLand() throws InterruptedException {
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 3000; quiet < 10 && System.currentTimeMillis() < end;) {
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A change to a copy of the stand-in's seed. */
	protected interface SeedChange {
		void apply(JSONObject seed) throws Exception;
	}

	/** A second stand-in over the seed as changed; start it, and stop it after use. */
	protected static StandInServer standIn(SeedChange change) throws Exception {
		File dir = Files.createTempDirectory("seed").toFile();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
		change.apply(seed);
		Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes("UTF-8"));
		Files.copy(Paths.get("stubs/server/rsa_private_key.pem"), new File(dir, "rsa_private_key.pem").toPath());
		System.setProperty("mpzhy.server.dir", dir.getPath());
		StandInServer server = new StandInServer(0);
		System.clearProperty("mpzhy.server.dir");
		return server;
	}

	/** Runs the step while the network is down (the app's server setting points where the stand-in refuses). */
	protected static void whileDown(Runnable step) {
		MainServer.zhy_server = backend + "down/";
		try {
			step.run();
		} finally {
			MainServer.zhy_server = backend;
		}
	}

	/** Launches the app from its launcher, as a user's tap on the icon does. */
	protected static MainActivityGroup launch(Intent launchIntent) {
		Activity lancher = Robolectric.buildActivity(LancherActivity.class, launchIntent).setup().get();
		Intent next = shadowOf(lancher).getNextStartedActivity();
		assertTrue(lancher.isFinishing());
		return Robolectric.buildActivity(MainActivityGroup.class, next).setup().get();
	}

	/** The intent the logged-out account tab's login entry starts. */
	protected static Intent loginScreen(MainActivityGroup group) {
		group.findViewById(R.id.activity_group_radioButton1).performClick();
		waitFor(() -> group.getCurrentActivity() instanceof AccountActivity);
		group.getCurrentActivity().findViewById(R.id.button1).performClick();
		return startedIntent(LoginActivity.class);
	}

	/** Logs in on the login screen started by that intent; returns once the screen closed on the reply. */
	protected static void logIn(Intent loginScreen, String phone, String password) {
		logIn(Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get(), phone, password);
	}

	/** Logs in on this login screen; returns once the screen closed on the reply. */
	protected static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.editText1, phone);
		type(login, R.id.editText2, password);
		login.findViewById(R.id.button1).performClick();
		waitFor(login::isFinishing);
	}

	/** The intent of the screen the app started last (all screens share one queue); asserts it opens type. */
	protected static Intent startedIntent(Class<?> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the view with this id and starts the activity the tap asks for. */
	protected static <T extends Activity> T start(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
	}

	/** Types text into the field with this id. */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text of the view with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the reading tab shows its article list with rows, and returns that list. */
	protected static ListView shownList(MainActivityGroup group) {
		waitFor(() -> {
			ListView rows = onScreen(group.getWindow().getDecorView(), R.id.id_list_article);
			return rows != null && rows.getCount() > 2;
		});
		return onScreen(group.getWindow().getDecorView(), R.id.id_list_article);
	}

	/** Pulls a pull-to-refresh list down from its top and lets go, as a finger does. */
	protected static void pullDown(View list) {
		drag(list, 10, 100);
	}

	/** Shows the list's end as a user's scroll (or, when it already shows, a drag up) does: load-more. */
	protected static void loadMore(ListView list) {
		if (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.setSelection(list.getCount() - 2);
		} else {
			drag(list, 300, -100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger's drag from y by dyDp and its release. */
	private static void drag(View list, float y, float dyDp) {
		float to = y + dyDp * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Scrolls the list there and lays it out at once, as the next frame would (a reply may come right after). */
	protected static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** The text of the last toast the app showed (its ToastView), or null. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The message of the last alert or confirm dialog (CommonUtils.ShowAlert / ShowConfirm). */
	protected static String alert() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
	}

	/** Lets queued work and backend replies run until done holds (20 s at most). */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// A little clock time too, so that layout frames run as on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Draws frames for a second, as the screen does, so that animated scrolls run. */
	protected static void drawFrames(View root) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	protected static View viewWithText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view with this id that shows on screen (a pager keeps other pages with the same ids off screen). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T onScreen(View root, int id) {
		if (root.getId() == id && root.getGlobalVisibleRect(new android.graphics.Rect())) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = onScreen(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views under root; with onScreenOnly, of those a user sees on the screen. */
	protected static List<String> texts(View root, boolean onScreenOnly) {
		List<String> texts = new ArrayList<String>();
		collect(root, onScreenOnly, texts);
		return texts;
	}

	private static void collect(View v, boolean onScreenOnly, List<String> texts) {
		if (onScreenOnly ? !v.getGlobalVisibleRect(new android.graphics.Rect()) : v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), onScreenOnly, texts);
			}
		}
	}
}
