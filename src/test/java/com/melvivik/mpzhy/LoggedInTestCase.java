package com.melvivik.mpzhy;

import android.content.Intent;

import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.account.InfoFragment2;
import com.melvivik.mpzhy.unit.Settings;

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
}
