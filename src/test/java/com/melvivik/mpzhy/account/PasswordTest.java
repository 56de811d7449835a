/*
 * Covers two flows: resetting a forgotten password from the login screen, and changing the
 * password of a logged-in reader. A reset reads the SMS code the server issued through
 * StandInServer.current.lastCode and submits. It then confirms the success dialog and builds the
 * LoginActivity that the confirm starts, to check that the prefilled login works. The change test
 * ends by changing the password back, which passes only if the server stored the first change.
 * Reset checks report by alert, change checks by toast.
 */
package com.melvivik.mpzhy.account;

import static com.melvivik.mpzhy.account.AccountTest.accountTab;
import static com.melvivik.mpzhy.account.AccountTest.alertAfter;
import static com.melvivik.mpzhy.account.AccountTest.loginActivity;
import static com.melvivik.mpzhy.account.AccountTest.resume;
import static com.melvivik.mpzhy.account.AccountTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AppTestCase {

	/** 找回密码 on the login screen opens ResetPasswordActivity. */
	static ResetPasswordActivity resetScreen(LoginActivity login) {
		return start(login, R.id.setPassword, ResetPasswordActivity.class);
	}

	@Test
	public void resetPasswordThenLoginWithIt() {
		LoginActivity login = loginActivity(accountTab());
		// Reset to a new password, then back to the seeded one; each time the prefilled login succeeds.
		for (String password : new String[] { "222222", "111111" }) {
			ResetPasswordActivity reset = resetScreen(login);
			assertEquals("找回密码", text(reset, R.id.title));
			type(reset, R.id.editText4, "13700137000");
			assertEquals("短信验证码已经发送到您的手机，请注意查收已经",
					alertAfter(() -> reset.findViewById(R.id.getCode).performClick()));
			type(reset, R.id.editText1, password);
			type(reset, R.id.editText2, password);
			// A reset code is looked up with type "2", while the registration flow asks with "1".
			type(reset, R.id.editText3, StandInServer.current.lastCode("13700137000", "2"));
			assertEquals("恭喜您，密码修改成功\n现在您可以使用新密码登陆了",
					alertAfter(() -> reset.findViewById(R.id.button1).performClick()));
			ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_ok).performClick(); // 立即登录
			assertTrue(reset.isFinishing());
			// The confirm starts LoginActivity by intent. Building the activity from that intent
			// lets the test read the phone and password it prefilled.
			login = Robolectric.buildActivity(LoginActivity.class, startedIntent(LoginActivity.class)).setup().get();
			assertEquals(password, text(login, R.id.editText2));
			// Logging in with exactly the prefilled values proves the new password is the one the
			// server now holds.
			logIn(login, text(login, R.id.editText1), text(login, R.id.editText2));
			assertEquals("读者乙", new Settings(login).getName());
		}
	}

	@Test
	public void resetChecksInOrderAndWrongCode() {
		ResetPasswordActivity reset = resetScreen(loginActivity(accountTab()));
		Runnable submit = () -> reset.findViewById(R.id.button1).performClick();
		// Getting a code and submitting both check the phone field first.
		assertEquals("请输入手机号码！", alertAfter(() -> reset.findViewById(R.id.getCode).performClick()));
		assertEquals("请输入手机号码！", alertAfter(submit));
		type(reset, R.id.editText4, "1370013700");
		assertEquals("手机号码格式不正确！", alertAfter(submit));
		type(reset, R.id.editText4, "1,700137000");
		assertEquals("手机号码格式不正确！", alertAfter(submit));
		// A 17x number passes the format check, so submit stops at the empty password instead.
		type(reset, R.id.editText4, "17700177000"); // a 17x number passes on to the next check
		assertEquals("请输入密码！", alertAfter(submit));
		// An unregistered number gets the failed-code alert, so a reset needs an existing account.
		type(reset, R.id.editText4, "13600136009"); // not registered: no code
		assertEquals("短信验证码获取失败，请稍后再试",
				alertAfter(() -> reset.findViewById(R.id.getCode).performClick()));
		type(reset, R.id.editText4, "13700137000");
		assertEquals("请输入密码！", alertAfter(submit));
		type(reset, R.id.editText1, "333333");
		assertEquals("请确认密码！", alertAfter(submit));
		type(reset, R.id.editText2, "333334");
		assertEquals("两次密码不一致！", alertAfter(submit));
		type(reset, R.id.editText2, "333333");
		assertEquals("请输入验证码！", alertAfter(submit));
		// A five-digit code the server did not issue is refused, and the screen stays open.
		type(reset, R.id.editText3, "00000");
		assertEquals("短信验证码错误", alertAfter(submit));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void changePasswordChecksThenSends() {
		MainActivityGroup group = accountTab();
		logIn(loginActivity(group), "13900139000", "654321");
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		resume(group);
		waitFor(() -> account.fm.findFragmentById(R.id.account) instanceof InfoFragment2);
		ModifyPasswordActivity modify = start(account, R.id.password, ModifyPasswordActivity.class);
		Runnable submit = () -> modify.findViewById(R.id.button1).performClick();
		// The order of checks is old password, new password, matching confirmation, then the
		// server's verdict on the old password.
		assertEquals("请输入旧密码！", toastAfter(submit));
		type(modify, R.id.editText1, "badold");
		assertEquals("请输入新密码！", toastAfter(submit));
		type(modify, R.id.editText2, "765432");
		assertEquals("两次密码不一致！", toastAfter(submit));
		type(modify, R.id.editText3, "765432");
		assertEquals("旧密码错误", toastAfter(submit)); // the stand-in's msg
		assertFalse(modify.isFinishing());
		type(modify, R.id.editText1, "654321");
		// A success finishes the screen, whereas the server's refusal above left it open.
		assertEquals("密码修改成功", toastAfter(submit));
		assertTrue(modify.isFinishing());

		// Back again with the new password as the old one, which works only if the server took it.
		ModifyPasswordActivity back = start(account, R.id.password, ModifyPasswordActivity.class);
		type(back, R.id.editText1, "765432");
		type(back, R.id.editText2, "654321");
		type(back, R.id.editText3, "654321");
		assertEquals("密码修改成功", toastAfter(() -> back.findViewById(R.id.button1).performClick()));
	}
}
