package com.melvivik.mpzhy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.withdraw.WithdrawActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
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

	/** The intent that a tap in host started (a screen hosted in the group may record it on the group). */
	static Intent startedIntent(Activity host, Class<?> type) {
		Intent next = shadowOf(host).getNextStartedActivity();
		if (next == null && host.getParent() != null) {
			next = shadowOf(host.getParent()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T started(Activity host, Class<T> type) {
		return Robolectric.buildActivity(type, startedIntent(host, type)).setup().get();
	}

	/** The account tab's 登录 entry opens LoginActivity. */
	static LoginActivity loginActivity(MainActivityGroup group) {
		group.getCurrentActivity().findViewById(R.id.button1).performClick();
		return started(group.getCurrentActivity(), LoginActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and waits for it to close. */
	static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.editText1, phone);
		type(login, R.id.editText2, password);
		login.findViewById(R.id.button1).performClick();
		waitFor(login::isFinishing);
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
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
	}

	static String toastAfter(Runnable tap) {
		Object before = ShadowToast.getLatestToast();
		tap.run();
		waitFor(() -> ShadowToast.getLatestToast() != before);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void loggedInTabShowsUserAndEntriesAndLogoutClearsSession() {
		MainActivityGroup group = accountTab();
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		login(loginActivity(group), "13800138000", "123456");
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
			startedIntent(account, screens[i]);
		}

		account.findViewById(R.id.button1).performClick(); // 退出登录
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment1);
		assertFalse(settings.getIsLogin());
		assertTrue(texts(account.getWindow().getDecorView(), false).contains("登录"));
	}
}
