/*
 * Exercises the earnings and withdraw screens reached from a logged-in account screen.
 * WithdrawActivity loads a money summary, pages of income rows and withdraw records, and hands the
 * summary and the last payout account on to DoWithdrawActivity. The first test covers income
 * paging and refresh, a row click and the links. The second walks the form's checks in order, the
 * SMS code, a wrong and then a right password. On resume it expects the unwithdrawn amount to have
 * dropped by the amount withdrawn and one pending record to have been added.
 */
package com.melvivik.mpzhy.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvivik.mpzhy.LoggedInTestCase;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.account.LearnActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.server.StandInServer;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WithdrawTest extends LoggedInTestCase {

	/**
	 * Job 22: the summary in currency, income rows (8, then the older ones below the last id; a refresh from the
	 * first id finds nothing newer and keeps them; after a new income it shows the newest 8), the withdraw tab, the
	 * learn link, a row opens its article, 提现 hands on the summary and the last account.
	 */
	@Test
	public void earningsSummaryListsTabsAndLinks() throws Exception {
		AccountActivity account = logIn("13800138000", "123456");
		WithdrawActivity earnings = start(account, R.id.id_layout_myincome, WithdrawActivity.class);
		ListView income = earnings.findViewById(R.id.id_list_income_record);
		ListView records = earnings.findViewById(R.id.id_list_withdraw_record);
		// Ready means the withdraw button is enabled and the first page of 8 income rows has
		// arrived.
		waitFor(() -> earnings.findViewById(R.id.id_tv_dowithdraw).isEnabled() && earnings.listdataIncomeRecord.size() == 8);
		assertEquals("总收益:" + CommonUtils.getMoneyType(earnings.withdrawSummary.total_amount), text(earnings, R.id.id_tv_totalamount));
		assertEquals("未提现:" + CommonUtils.getMoneyType(earnings.withdrawSummary.left_amount), text(earnings, R.id.id_tv_leftamount));
		// Besides matching getMoneyType, the total must be one currency character followed by
		// digits and exactly two decimals.
		assertTrue(text(earnings, R.id.id_tv_totalamount).matches("总收益:.\\d+\\.\\d\\d"));

		// Ids are numeric and fall down the list, so every row of the next page must be below this
		// eighth id.
		String lastId = earnings.listdataIncomeRecord.get(7).id;
		loadMore(income);
		waitFor(() -> earnings.listdataIncomeRecord.size() > 8);
		assertTrue(Long.parseLong(earnings.listdataIncomeRecord.get(8).id) < Long.parseLong(lastId));
		assertEquals("201", earnings.listdataIncomeRecord.get(earnings.listdataIncomeRecord.size() - 1).id);
		int loaded = earnings.listdataIncomeRecord.size();
		// The list is scrolled back to the top before the pull; the unchanged count shows the
		// refresh added and dropped nothing.
		income.setSelection(0);
		waitFor(() -> true);
		pullDown(income);
		waitFor(() -> true);
		assertEquals(loaded, earnings.listdataIncomeRecord.size());

		// a new income (a share's delivery, as the article page registers it): a refresh shows the newest page
		Settings settings = new Settings(earnings);
		MainServer.getInstance().setListener(null);
		// Registers a delivery of ad 50013 for the logged-in user, which gives the server a new
		// income newer than every row shown.
		MainServer.getInstance().registerDeliver(settings.getUserId(), settings.getUserName(), settings.getAccesstoken(), "50013",
				AuthUtils.authParams(earnings));
		String newest = earnings.listdataIncomeRecord.get(0).id;
		pullDown(income);
		waitFor(() -> !earnings.listdataIncomeRecord.get(0).id.equals(newest));
		// The refresh replaces the list with the newest page: still 8 rows, with the former first
		// row now second.
		assertEquals(8, earnings.listdataIncomeRecord.size());
		assertEquals(newest, earnings.listdataIncomeRecord.get(1).id);

		// an income row opens its article
		DeliverInfoObject first = earnings.listdataIncomeRecord.get(0);
		assertTrue(texts(income, true).contains(first.title));
		// Clicking position 1 must open listdataIncomeRecord.get(0), so list positions run one
		// ahead of the data.
		income.performItemClick(null, 1, income.getItemIdAtPosition(1));
		Intent open = startedIntent(WebContainerActivity.class);
		assertEquals(first.adsubmitid, ((AdContextObject) open.getSerializableExtra("adcontext")).adsubmitid);

		earnings.findViewById(R.id.id_tv_tab_withdraw_record).performClick();
		waitFor(() -> earnings.listdataWithdrawRecord.size() >= 2);
		// The tab switch hides the income list and shows the record list on the same screen.
		assertEquals(View.GONE, income.getVisibility());
		assertEquals(View.VISIBLE, records.getVisibility());
		List<String> shown = texts(records, true);
		assertTrue(shown.contains("提现成功"));
		// A failed record shows its reason on a second line.
		assertTrue(shown.contains("提现失败\n余额不足"));

		earnings.findViewById(R.id.id_tv_learn).performClick();
		startedIntent(LearnActivity.class);

		DoWithdrawActivity form = start(earnings, R.id.id_tv_dowithdraw, DoWithdrawActivity.class);
		// The form arrives filled with the phone and the payout account and name of the last
		// withdraw.
		assertEquals("13800138000", text(form, R.id.id_et_phone));
		assertEquals("reader@example.com", text(form, R.id.id_et_alipayaccount));
		assertEquals("张三", text(form, R.id.id_et_alipayname));
		assertEquals("可提现余额:" + CommonUtils.getMoneyType(earnings.withdrawSummary.left_amount), text(form, R.id.id_tv_left_amount));
	}

	/**
	 * Job 23: the form's checks in order, the SMS code, a refused and an accepted doWithdraw; back on the earnings
	 * screen 未提现 is lower by the amount.
	 */
	@Test
	public void withdrawFormChecksCodeAndApply() {
		AccountActivity account = logIn("13800138000", "123456");
		account.findViewById(R.id.id_layout_myincome).performClick();
		ActivityController<WithdrawActivity> c = Robolectric.buildActivity(WithdrawActivity.class,
				startedIntent(WithdrawActivity.class)).setup();
		WithdrawActivity earnings = c.get();
		waitFor(() -> earnings.findViewById(R.id.id_tv_dowithdraw).isEnabled() && earnings.withdrawSummary.left_amount.length() > 1);
		// Balance before withdrawing: left + 1 must be refused, and after withdrawing 1 the screen
		// must show left - 1.
		double left = Double.parseDouble(earnings.withdrawSummary.left_amount);
		earnings.findViewById(R.id.id_tv_tab_withdraw_record).performClick();
		waitFor(() -> earnings.listdataWithdrawRecord.size() > 1);
		// Record count before the withdraw, compared once back on this screen.
		int records = earnings.listdataWithdrawRecord.size();
		DoWithdrawActivity form = start(earnings, R.id.id_tv_dowithdraw, DoWithdrawActivity.class);
		int[] fields = { R.id.id_et_phone, R.id.id_et_code, R.id.id_et_password, R.id.id_et_alipayaccount, R.id.id_et_alipayname };
		String[] values = { "13800138000", "00000", "123456", "reader@example.com", "张三" };
		String[] checks = { "手机号码不能为空", "短信验证码不能为空", "登录密码不能为空", "收款支付宝账号不能为空", "收款支付宝账号真实姓名不能为空" };
		// Every field starts empty so that each click below trips exactly the next check.
		for (int f : fields) {
			((EditText) form.findViewById(f)).setText("");
		}
		// Each round clicks, expects the message for field i, then fills field i; the code 00000
		// is later replaced by the one actually sent.
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.id_btn_withdraw).performClick();
			assertEquals(checks[i], alert());
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		EditText amount = form.findViewById(R.id.id_et_amount);
		amount.setText("."); // the decimal keypad's point alone
		form.findViewById(R.id.id_btn_withdraw).performClick();
		assertEquals("提现金额格式不正确", alert());
		// One more than the balance passes the format check but fails the balance check.
		amount.setText(String.valueOf(left + 1));
		form.findViewById(R.id.id_btn_withdraw).performClick();
		assertEquals("提现金额不能大于可提现余额", alert());

		form.findViewById(R.id.id_bt_getcode).performClick();
		waitFor(() -> alert().equals("短信验证码已经发送到您的手机，请注意查收已经"));
		// lastCode returns the code just sent to this phone, which is then typed into the form.
		String code = StandInServer.current.lastCode("13800138000", "3");
		((EditText) form.findViewById(R.id.id_et_code)).setText(code);
		amount.setText("1");
		((EditText) form.findViewById(R.id.id_et_password)).setText("654321");
		form.findViewById(R.id.id_btn_withdraw).performClick();
		waitFor(() -> alert().equals("登录密码错误"));
		((EditText) form.findViewById(R.id.id_et_password)).setText("123456");
		form.findViewById(R.id.id_btn_withdraw).performClick();
		waitFor(() -> alert().startsWith("提现申请已提交"));

		form.finish();
		// Pause and resume bring the earnings screen back to the front; the wait then expects left
		// minus the 1 withdrawn.
		c.pause().resume();
		waitFor(() -> text(earnings, R.id.id_tv_leftamount).equals("未提现:" + CommonUtils.getMoneyType(String.valueOf(left - 1))));

		// the withdraw tab asks direction1 above its first id: the new record on top, the earlier ones still there
		earnings.findViewById(R.id.id_tv_tab_withdraw_record).performClick();
		// Exactly one new record, and the first status view shows it pending as 申请中.
		waitFor(() -> earnings.listdataWithdrawRecord.size() == records + 1);
		assertEquals("申请中", text(earnings, R.id.id_tv_status));
	}
}
