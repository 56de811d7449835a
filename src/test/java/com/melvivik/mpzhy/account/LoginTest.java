/*
 * Drives the login screen of a fresh account tab through the shared AccountTest helpers. It covers
 * the order of input checks and a refused login, the remembered-users cover flow that fills the
 * phone field, and a QQ login whose profile comes from system properties. Each test reaches
 * LoginActivity with loginActivity(accountTab()). Afterwards it reads Settings to see what the
 * login stored.
 */
package com.melvivik.mpzhy.account;

import static com.melvivik.mpzhy.account.AccountTest.accountTab;
import static com.melvivik.mpzhy.account.AccountTest.alertAfter;
import static com.melvivik.mpzhy.account.AccountTest.loginActivity;
import static com.melvivik.mpzhy.account.AccountTest.resume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.fancycoverflow.FancyCoverFlow;
import com.melvivik.mpzhy.unit.Settings;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void loginAlertsAndRefusedLogin() {
		MainActivityGroup group = accountTab();
		LoginActivity login = loginActivity(group);
		// One Runnable presses the same login button after each field change. The alerts then show
		// the check order: phone empty, phone format, password empty, and finally the server's
		// refusal.
		Runnable tap = () -> login.findViewById(R.id.button1).performClick();
		assertEquals("请输入手机号码", alertAfter(tap));
		// A 128 prefix and a number with a comma both fail the format check, while 138 moves on to
		// the password check.
		type(login, R.id.editText1, "12800138000");
		assertEquals("手机号码格式不正确！", alertAfter(tap));
		type(login, R.id.editText1, "1,800138000");
		assertEquals("手机号码格式不正确！", alertAfter(tap));
		type(login, R.id.editText1, "13800138000");
		assertEquals("请输入密码", alertAfter(tap));
		type(login, R.id.editText2, "wrong");
		assertEquals("手机号码或密码错误", alertAfter(tap)); // the server's loginmsg
		type(login, R.id.editText1, "17700177000"); // 17x (and 16x, 19x) numbers are mobile numbers too
		assertEquals("手机号码或密码错误", alertAfter(tap));
		// A refused login keeps the screen open and leaves the stored login flag false.
		assertFalse(login.isFinishing());
		assertFalse(new Settings(login).getIsLogin());
		// Back on the tab, still logged out: it shows the login entry again.
		login.finish();
		resume(group);
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment1);
		assertTrue(texts(account.getWindow().getDecorView(), true).contains("登录"));
	}

	@Test
	public void rememberedUsersFillThePhoneAndFollowIt() {
		MainActivityGroup group = accountTab();
		logIn(loginActivity(group), "13800138000", "123456");
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		// The group is resumed so the account screen swaps to the logged-in fragment, which
		// waitFor polls for.
		resume(group);
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment2);
		account.findViewById(R.id.button1).performClick(); // 退出登录
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment1);
		logIn(loginActivity(group), "13900139000", "654321");
		Settings settings = new Settings(group);
		assertEquals("13900139000", settings.getUserName());
		assertEquals("读者甲", settings.getName());

		LoginActivity login = loginActivity(group);
		FancyCoverFlow users = (FancyCoverFlow) login.findViewById(R.id.fancyCoverFlow);
		// Both logins are remembered, so the cover flow holds two users. Selecting index 1 fills
		// the phone and name of the later login, 13900139000.
		assertEquals(2, users.getCount());
		users.setSelection(1);
		waitFor(() -> "13900139000".equals(text(login, R.id.editText1)));
		assertEquals("读者甲", text(login, R.id.textView1));
		// Typing a remembered phone moves the selection back to that user, index 0 here, and the
		// name label follows it.
		type(login, R.id.editText1, "13800138000");
		assertEquals(0, users.getSelectedItemPosition());
		waitFor(() -> "演示读者".equals(text(login, R.id.textView1)));

		login.findViewById(R.id.register).performClick();
		startedIntent(RegisterActivity.class);
		login.findViewById(R.id.setPassword).performClick();
		assertEquals(2, startedIntent(ResetPasswordActivity.class).getIntExtra("func", 0));
	}

	@Test
	public void qqLoginSignsInLikeAPhoneLogin() {
		// LoginWithQQ takes its profile from these qq.* properties. The finally block clears all
		// five so no later test sees them.
		System.setProperty("qq.openid", "OPENID42");
		System.setProperty("qq.nickname", "QQ读者");
		System.setProperty("qq.figureurl", backend + "?r=img/cover&id=qq42");
		System.setProperty("qq.province", "广东");
		System.setProperty("qq.city", "深圳");
		try {
			LoginActivity login = loginActivity(accountTab());
			login.LoginWithQQ();
			waitFor(login::isFinishing);
			Settings settings = new Settings(login);
			assertTrue(settings.getIsLogin());
			// The stored user name is the openid with a qq prefix, and that name also heads the
			// remembered-users list.
			assertEquals("qqOPENID42", settings.getUserName());
			assertEquals("QQ读者", settings.getName());
			assertEquals(backend + "?r=img/cover&id=qq42", settings.getHeadImage());
			assertEquals("qqOPENID42", settings.readLoginUsers().get(0).phone);
		} finally {
			for (String key : new String[] { "openid", "nickname", "figureurl", "province", "city" }) {
				System.clearProperty("qq." + key);
			}
		}
	}
}
