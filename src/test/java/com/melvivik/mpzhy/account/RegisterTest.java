/*
 * Tests a two-step registration screen whose steps are fragments swapped into R.id.account. Step
 * one takes the phone and SMS code. Step two takes a nickname, two passwords, a region picked on
 * three wheels, and the agreement box. The static helpers open the screen from the account tab,
 * read the current step, pass step one with the code StandInServer issued, and tap a view then
 * wait for the expected fragment. The tests cover the path to a prefilled login, the order of
 * input checks on both steps, the cascading wheels, and rebuilding the activity mid-flow.
 */
package com.melvivik.mpzhy.account;

import static com.melvivik.mpzhy.account.AccountTest.accountTab;
import static com.melvivik.mpzhy.account.AccountTest.alertAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.LoginUserObject;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.Settings;
import com.mrwujay.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTestCase {

	/** The account tab's register entry opens RegisterActivity on step one. */
	static RegisterActivity registerScreen() {
		MainActivityGroup group = accountTab();
		RegisterActivity register = start(group.getCurrentActivity(), R.id.register, RegisterActivity.class);
		// Waiting until step one is current lets callers find its views by id.
		waitFor(() -> step(register) instanceof RegisterFragment1);
		return register;
	}

	static Fragment step(RegisterActivity register) {
		// The steps and the region picker all occupy this container, so the fragment found here
		// tells which one is shown.
		return register.getSupportFragmentManager().findFragmentById(R.id.account);
	}

	/** Step one with the SMS code the stand-in sent, up to step two. */
	static void passStepOne(RegisterActivity register, String phone) {
		type(register, R.id.editText1, phone);
		assertEquals("短信验证码已经发送到您的手机，请注意查收已经",
				alertAfter(() -> register.findViewById(R.id.textView2).performClick()));
		// Registration codes are looked up with type "1". The code must be requested first, or
		// there is no code to read.
		type(register, R.id.editText2, StandInServer.current.lastCode(phone, "1"));
		register.findViewById(R.id.button1).performClick();
		waitFor(() -> step(register) instanceof RegisterFragment2);
	}

	/**
	 * isInstance is used, so a subclass of the expected step also ends the wait.
	 */
	static void tapAndWait(RegisterActivity register, int id, Class<?> next) {
		register.findViewById(id).performClick();
		waitFor(() -> next.isInstance(step(register)));
	}

	/** With another reader remembered, 立即登录 on the confirm opens the login screen on the new phone. */
	@Test
	public void registerThenLoginPrefilled() throws Exception {
		RegisterActivity register = registerScreen();
		LoginUserObject known = new LoginUserObject();
		// A remembered user is stored first so the login screen has another user to offer. The
		// phone check below shows it opens on the new phone regardless.
		known.fromJson(new JSONObject("{userid:'1',nickname:'演示读者',accesstoken:'',headurl:'',phone:'13800138000'}"));
		new Settings(register).addLoginUser(known);
		passStepOne(register, "13600136000");
		type(register, R.id.editText1, "新读者");
		type(register, R.id.editText2, "abc123");
		type(register, R.id.editText3, "abc123");
		tapAndWait(register, R.id.select_address, SelectAddressFragment.class);
		// OK on the picker returns to step two with the wheels' default region, and the typed
		// nickname survives the round trip.
		tapAndWait(register, R.id.okTv, RegisterFragment2.class);
		assertEquals("北京市.北京市.东城区", text(register, R.id.address));
		assertEquals("新读者", text(register, R.id.editText1)); // kept while the region was picked
		register.findViewById(R.id.checkBox1).performClick();
		assertEquals("恭喜您，成功注册为会员\n现在您可以登陆了",
				alertAfter(() -> register.findViewById(R.id.button1).performClick()));
		ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_ok).performClick(); // 立即登录

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedIntent(LoginActivity.class)).setup().get();
		assertTrue(register.isFinishing());
		waitFor(() -> true); // the cover flow has laid out and selected its first user
		assertEquals("13600136000", text(login, R.id.editText1));
		// No password is typed, so the login succeeds only with what the screen prefilled.
		login.findViewById(R.id.button1).performClick();
		waitFor(login::isFinishing);
		assertEquals("新读者", new Settings(login).getName());
	}

	@Test
	public void stepOneChecksAndWrongCode() {
		RegisterActivity register = registerScreen();
		Runnable next = () -> register.findViewById(R.id.button1).performClick();
		assertEquals("请输入手机号码", alertAfter(next));
		// A ten-digit number fails the format check.
		type(register, R.id.editText1, "1360013600");
		assertEquals("手机号码格式不正确！", alertAfter(next));
		type(register, R.id.editText1, "13800138000"); // already registered: no code
		assertEquals("短信验证码获取失败，请稍后再试",
				alertAfter(() -> register.findViewById(R.id.textView2).performClick()));
		type(register, R.id.editText1, "13600136001");
		assertEquals("短信验证码已经发送到您的手机，请注意查收已经",
				alertAfter(() -> register.findViewById(R.id.textView2).performClick()));
		type(register, R.id.editText2, "1234");
		// A four-digit code gets a length alert before any server check, while a five-digit code
		// the server never issued is refused.
		assertEquals("请输入5位验证码", alertAfter(next));
		type(register, R.id.editText2, "00000"); // codes run 10000..99999
		assertEquals("短信验证码错误", alertAfter(next));
		// Every failure leaves the flow on step one.
		assertTrue(step(register) instanceof RegisterFragment1);
	}

	@Test
	public void stepTwoChecksInOrderAndRegionWheelsCascade() {
		RegisterActivity register = registerScreen();
		passStepOne(register, "13600136002");
		Runnable commit = () -> register.findViewById(R.id.button1).performClick();
		// Step two checks run in the order nickname, password, confirmation present, match,
		// region, agreement. Each alert names only the first failing item.
		assertEquals("请输入昵称", alertAfter(commit));
		type(register, R.id.editText1, "读者丙");
		assertEquals("请输入密码", alertAfter(commit));
		type(register, R.id.editText2, "pw1");
		assertEquals("确认密码", alertAfter(commit));
		type(register, R.id.editText3, "pw2");
		assertEquals("两次密码不一致", alertAfter(commit));
		type(register, R.id.editText3, "pw1");
		assertEquals("请选择区域！", alertAfter(commit));

		tapAndWait(register, R.id.select_address, SelectAddressFragment.class);
		WheelView province = (WheelView) register.findViewById(R.id.id_province);
		WheelView city = (WheelView) register.findViewById(R.id.id_city);
		WheelView district = (WheelView) register.findViewById(R.id.id_district);
		// Every wheel change updates the activity's current province, city and district names and
		// its region id at once, and region() reads them back.
		province.setCurrentItem(1);
		assertEquals("广东省.广州市.越秀区.440104", region(register));
		city.setCurrentItem(1);
		district.setCurrentItem(2);
		assertEquals("广东省.深圳市.南山区.440305", region(register));
		province.setCurrentItem(2); // the city and district wheels start over
		assertEquals(0, city.getCurrentItem());
		assertEquals(0, district.getCurrentItem());
		assertEquals("浙江省.杭州市.上城区.330102", region(register));
		// Cancel keeps no selection, so the region check still fails.
		tapAndWait(register, R.id.cancelTv, RegisterFragment2.class);
		assertEquals("请选择区域！", alertAfter(commit));

		tapAndWait(register, R.id.select_address, SelectAddressFragment.class);
		((WheelView) register.findViewById(R.id.id_province)).setCurrentItem(3);
		((WheelView) register.findViewById(R.id.id_city)).setCurrentItem(1);
		tapAndWait(register, R.id.okTv, RegisterFragment2.class);
		// The address field shows the names only, without the region id that region() appends.
		assertEquals("四川省.绵阳市.涪城区", text(register, R.id.address));
		assertEquals("请同意协议！", alertAfter(commit));
	}

	/** The system rebuilds the screen (a rotation) on each step: it comes back on step one, which works. */
	@Test
	public void everyStepSurvivesARebuild() {
		MainActivityGroup group = accountTab();
		group.getCurrentActivity().findViewById(R.id.register).performClick();
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
				startedIntent(RegisterActivity.class)).setup();
		// Pass 1 rebuilds on step one, pass 2 after passing step one, and pass 3 with the region
		// picker open. Each rebuild must come back on step one.
		for (int step = 1; step <= 3; step++) {
			waitFor(() -> step(c.get()) instanceof RegisterFragment1);
			if (step > 1) {
				passStepOne(c.get(), "13600136003");
			}
			if (step > 2) {
				tapAndWait(c.get(), R.id.select_address, SelectAddressFragment.class);
			}
			// recreate destroys the activity and builds a new one as a configuration change does,
			// and c.get() then returns the new instance.
			c.recreate();
		}
		waitFor(() -> step(c.get()) instanceof RegisterFragment1);
		// After the last rebuild a full step one with the same phone must still succeed, asking
		// for a fresh code.
		passStepOne(c.get(), "13600136003");
	}

	/**
	 * The names and id are joined with dots. For example, province 1, city 1, district 2 gives
	 * 广东省.深圳市.南山区.440305.
	 */
	private static String region(RegisterActivity r) {
		return r.mCurrentProviceName + "." + r.mCurrentCityName + "." + r.mCurrentDistrictName + "." + r.mRegionId;
	}
}
