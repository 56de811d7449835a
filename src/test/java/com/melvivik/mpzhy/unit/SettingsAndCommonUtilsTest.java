/*
 * Checks the remembered-login list and GUID kept by Settings, and CommonUtils' amount, money and
 * date formats and its alert. The login and GUID tests go through the real launch and login
 * screens, so values are read only after the app has written them. Each read builds a new
 * Settings, so the results come from stored preferences and not from one object's fields.
 */
package com.melvivik.mpzhy.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.entity.LoginUserObject;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings' remembered users and GUID, and CommonUtils' formats and dialogs (job 35). */
public class SettingsAndCommonUtilsTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Joins users as phone/nickname/headurl separated by spaces; trim drops the trailing space,
	 * and an empty list gives an empty string.
	 */
	private static String phones(List<LoginUserObject> users) {
		StringBuilder sb = new StringBuilder();
		for (LoginUserObject u : users) {
			sb.append(u.phone).append('/').append(u.nickname).append('/').append(u.headurl).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void loginsAreRememberedOncePerPhoneAndCanBeRemoved() {
		MainActivityGroup group = launch(new Intent());
		waitFor(() -> new Settings(app).getGUId() != null);
		Intent loginScreen = loginScreen(group);
		// 13900139000 has no head image: an empty field must read back as empty.
		logIn(loginScreen, "13800138000", "123456");
		// Logging in twice with the same phone must leave a single entry, as the expected string
		// shows.
		logIn(loginScreen, "13800138000", "123456");
		logIn(loginScreen, "13900139000", "654321");
		Settings settings = new Settings(app);
		// The first user's head URL is built on the backend address; the second user's is empty,
		// which leaves nothing after the final slash.
		assertEquals("13800138000/演示读者/" + backend + "?r=img/cover&id=u1 13900139000/读者甲/",
				phones(settings.readLoginUsers()));

		// Removing a phone that was never stored returns false and leaves the list as it was.
		assertFalse(settings.removeLoginUser("13700137000"));
		assertTrue(settings.removeLoginUser("13800138000"));
		assertEquals("13900139000/读者甲/", phones(new Settings(app).readLoginUsers()));
		assertTrue(settings.removeLoginUser("13900139000")); // the last one
		assertEquals("", phones(new Settings(app).readLoginUsers()));
		// no password is kept in the clear
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("654321"));
	}

	@Test
	public void guidSavedInTheOldFormIsReadNormalised() {
		MainActivityGroup first = launch(new Intent());
		Settings settings = new Settings(app);
		waitFor(() -> settings.getGUId() != null);
		String guid = settings.getGUId();
		first.finish();
		// Splits the stored GUID at 8, 12, 16 and 20 into the hyphenated lower-case layout written
		// back as the old form; the normalised read must give the original again.
		String old = (guid.substring(0, 8) + "-" + guid.substring(8, 12) + "-" + guid.substring(12, 16) + "-"
				+ guid.substring(16, 20) + "-" + guid.substring(20)).toLowerCase();
		// commit writes at once, so the next launch reads the old form.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("guid", old).commit();

		MainActivityGroup again = launch(new Intent());
		assertEquals(guid, new Settings(app).getGUId());
		shownList(again);
	}

	@Test
	public void amountsRoundHalfUpToThousandsAndTenThousands() {
		// From 1000 the value is divided by 1000 (千) and from 10000 by 10000 (万), rounded half up
		// to two decimals with at least one kept: 1005 gives 1.005, so 1.01千; 9995 gives 9.995, so
		// 10.0千 and not 1.0万; 999 stays 999.0.
		assertEquals("阅读999.0", CommonUtils.shortAmount(999, "阅读"));
		assertEquals("阅读1.0千", CommonUtils.shortAmount(1000, "阅读"));
		assertEquals("阅读1.01千", CommonUtils.shortAmount(1005, "阅读"));
		assertEquals("阅读10.0千", CommonUtils.shortAmount(9995, "阅读"));
		assertEquals("阅读1.0万", CommonUtils.shortAmount(10000, "阅读"));
		assertEquals("阅读1.01万", CommonUtils.shortAmount(10050, "阅读"));
		assertEquals("阅读12.35万", CommonUtils.shortAmount(123456, "阅读"));
		// Money is padded to two decimals: 0.5 reads ¥0.50.
		assertEquals("¥0.50", CommonUtils.getMoneyType("0.5"));
		TimeZone zone = TimeZone.getDefault();
		try {
			// formatDateTime takes seconds and formats in the default zone, so the zone is pinned
			// here and restored in finally so later tests are not affected; the expected text is
			// eight hours ahead of UTC.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			assertEquals("2023-11-18 08:03:20", CommonUtils.formatDateTime(1700265800L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void alertClosesOnOk() {
		MainActivityGroup group = launch(new Intent());
		waitFor(() -> new Settings(app).getGUId() != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginScreen(group)).setup().get();
		// With nothing typed, button1 raises the phone-number alert.
		login.findViewById(R.id.button1).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入手机号码", alert());
		// id_tv_ok is a view inside the alert's own layout, not the dialog's positive button.
		alert.findViewById(R.id.id_tv_ok).performClick();
		assertFalse(alert.isShowing());

	}
}
