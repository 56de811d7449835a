package com.melvivik.mpzhy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.account.InfoFragment2;
import com.melvivik.mpzhy.unit.Settings;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests of the logged-in account screens: logs in through the app's own login screen, then opens a screen
 * from its entry on the 我的 tab (InfoFragment2).
 */
public abstract class LoggedInTestCase extends AppTestCase {

	/** Launches the app, logs in on the 我的 tab and returns that tab's screen, now showing InfoFragment2. */
	protected static AccountActivity logIn(String phone, String password) {
		MainActivityGroup group = launch(new Intent());
		waitFor(() -> new Settings(group).getGUId() != null);
		logIn(loginScreen(group), phone, password);
		// Back on the group: the tabs bring the account screen back, which resumes it.
		group.findViewById(R.id.activity_group_radioButton0).performClick();
		group.findViewById(R.id.activity_group_radioButton1).performClick();
		waitFor(() -> group.getCurrentActivity() instanceof AccountActivity
				&& ((AccountActivity) group.getCurrentActivity()).fm.findFragmentById(R.id.account) instanceof InfoFragment2);
		return (AccountActivity) group.getCurrentActivity();
	}

	/** Taps the view with this id and starts the activity the tap asks for. */
	protected static <T extends Activity> T start(Activity from, int id, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, id)).setup().get();
	}

	/** Taps the view with this id and returns the intent of the activity the tap asks for. */
	protected static Intent next(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Shows the list's end as a user's scroll (or, when it already shows, a drag up) does: load-more. */
	protected static void loadMore(ListView list) {
		if (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} else {
			drag(list, 300, -100);
		}
	}

	private static void drag(ListView list, float y, float dyDp) {
		float to = y + dyDp * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The message of the last alert or confirm dialog (CommonUtils.ShowAlert / ShowConfirm). */
	protected static String alert() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
	}
}
