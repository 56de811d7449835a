package com.melvivik.mpzhy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.melvivik.mpzhy.account.AccountActivity;
import com.melvivik.mpzhy.account.InfoFragment1;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.unit.Settings;

import java.util.List;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

	@Test
	public void firstLaunchRegistersDeviceAndShowsChannelsThenAccountTab() {
		MainActivityGroup group = launch(new Intent());
		assertTrue(group.getCurrentActivity() instanceof MainActivity);
		MainActivity main = (MainActivity) group.getCurrentActivity();

		// First run: the GUID comes from the stand-in's deviceToken reply, then the channels are built.
		waitFor(() -> new Settings(main).getGUId() != null);
		shownList(group);
		// Passing false collects every visible view, including those placed off screen, so channel
		// tabs beyond the visible strip still count.
		List<String> text = texts(group.getWindow().getDecorView(), false);
		assertTrue(text.contains("阅读"));
		assertTrue(text.contains("我的"));
		assertTrue(text.contains("手机摄影入门技巧")); // the stand-in's newest 推荐 article
		// Each of these 21 channel titles must appear; a failure reports the missing title.
		for (String title : new String[] { MainServer.TUIJIAN_, MainServer.ZONGHE_, MainServer.REDIAN_,
				MainServer.GAOXIAO_, MainServer.JIANKANG_, MainServer.GANGQING_, MainServer.BAGUA_, MainServer.SHENGHUO_,
				MainServer.CAIJING_, MainServer.QICHE_, MainServer.KEJI_, MainServer.SHISHANG_, MainServer.YUER_,
				MainServer.XINLING_, MainServer.LVYOU_, MainServer.ZHICHANG_, MainServer.MEISHI_, MainServer.WENHUA_,
				MainServer.JIAOYU_, MainServer.XINGZUO_, MainServer.TIYU_ }) {
			assertTrue(title, text.contains(title));
		}

		RadioButton me = (RadioButton) group.findViewById(R.id.activity_group_radioButton1);
		me.performClick();
		waitFor(() -> group.getCurrentActivity() instanceof AccountActivity);
		AccountActivity account = (AccountActivity) group.getCurrentActivity();
		// Only the fragment hosted in R.id.account tells the logged-out and logged-in states
		// apart.
		assertTrue(account.fm.findFragmentById(R.id.account) instanceof InfoFragment1);
		assertNotNull(account.findViewById(R.id.register));
	}
}
