package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.withdraw.WithdrawActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

	/** Launches the app and taps 我的. */
	static MainActivityGroup accountTab() {
		MainActivityGroup group = launch(new Intent());
		waitFor(() -> new Settings(group).getGUId() != null);
		((RadioButton) group.findViewById(R.id.activity_group_radioButton1)).performClick();
		waitFor(() -> group.getCurrentActivity() instanceof AccountActivity);
		return group;
	}

	/** The account tab's 登录 entry opens LoginActivity. */
	static LoginActivity loginActivity(MainActivityGroup group) {
		return start(group.getCurrentActivity(), R.id.button1, LoginActivity.class);
	}

	/** The tab's screen pauses while another screen shows and resumes when that one closes. */
	static void resume(MainActivityGroup group) {
		group.getLocalActivityManager().dispatchPause(false);
		group.getLocalActivityManager().dispatchResume();
	}

	/** The message of the alert that the tap shows (now or once the server answered). */
	static String alertAfter(Runnable tap) {
		Dialog before = ShadowDialog.getLatestDialog();
		tap.run();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return alert();
	}

	/** The text of the toast that the tap shows (now or once the server answered). */
	static String toastAfter(Runnable tap) {
		Object before = ShadowToast.getLatestToast();
		tap.run();
		waitFor(() -> ShadowToast.getLatestToast() != before);
		return toastText();
	}

	@Test
	public void loggedInTabShowsUserAndEntriesAndLogoutClearsSession() {
		MainActivityGroup group = accountTab();
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		logIn(loginActivity(group), "13800138000", "123456");
		Settings settings = new Settings(account);
		assertTrue(settings.getIsLogin());
		assertEquals("演示读者", settings.getName());

		resume(group);
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment2);
		List<String> text = texts(account.getWindow().getDecorView(), false);
		assertTrue(text.containsAll(Arrays.asList("演示读者", "13800138000", "退出登录")));
		ImageView head = (ImageView) account.findViewById(R.id.imageView1);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64); // the stand-in's image

		int[] ids = { R.id.collects, R.id.textView7, R.id.textView8, R.id.id_layout_myincome, R.id.password,
				R.id.nominateLayout, R.id.layout_contact, R.id.textView9, R.id.textView6 };
		Class<?>[] screens = { FavoriteActivity.class, MyCommentActivity.class, MyNewsActivity.class,
				WithdrawActivity.class, ModifyPasswordActivity.class, PromotionActivity.class, ContactActivity.class,
				VersionActivity.class, ProtocolActivity.class };
		for (int i = 0; i < ids.length; i++) {
			account.findViewById(ids[i]).performClick();
			startedIntent(screens[i]);
		}

		account.findViewById(R.id.button1).performClick(); // 退出登录
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment1);
		assertFalse(settings.getIsLogin());
		assertTrue(texts(account.getWindow().getDecorView(), false).contains("登录"));
	}

	/** The session check's reply lands after another screen opened over the app: no crash, and back on the tab the user shows. */
	@Test
	public void sessionCheckReplyAfterTheTabWasLeft() {
		MainActivityGroup group = accountTab();
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		logIn(loginActivity(group), "13800138000", "123456");
		Fragment before = account.fm.findFragmentById(R.id.account);
		synchronized (StandInServer.current) { // the check's reply waits
			resume(group); // sends the check
			waitFor(() -> account.fm.findFragmentById(R.id.account) != before); // onResume's pick
			group.getLocalActivityManager().dispatchPause(false);
			group.getLocalActivityManager().dispatchStop(); // the tab's state is saved
		}
		Fragment picked = account.fm.findFragmentById(R.id.account);
		waitFor(() -> account.fm.findFragmentById(R.id.account) != picked); // the reply's pick
		group.getLocalActivityManager().dispatchResume();
		waitFor(() -> texts(account.getWindow().getDecorView(), true).contains("演示读者"));
	}
}
