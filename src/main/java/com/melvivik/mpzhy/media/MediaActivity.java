/*
 * Builds the media screen as a sliding tab view with one FragmentMedia per channel. Twenty-one
 * fragments are created from MainServer channel ids, and twenty-one tab titles from the matching
 * constants ending in an underscore. addItemViews pairs the two lists by index. The Settings
 * object is also created here, and the fragments read it through the settings field to check login
 * before showing the followed list.
 */
package com.melvivik.mpzhy.media;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ab.view.sliding.AbSlidingTabView;
import com.melvivik.mpzhy.AbsSubActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.unit.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表页面，每个频道一个标签页
 */
public class MediaActivity extends AbsSubActivity{

	/**
	 * Holds the tab strip and its ViewPager. It is looked up and fully configured in onCreate.
	 */
	private AbSlidingTabView mAbSlidingTabView;
	
	/** 全局设置 */
	protected Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);

		// Must exist before any fragment handles a click, since FragmentMedia.onClick reads it
		// through this field.
		settings =  new Settings(this);
		
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		// Keeps up to five pages on each side of the current one alive off screen, so their views
		// are not rebuilt while the user swipes among neighbouring channels.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(5);
		
		
		
		// Each page is bound to one channel id, and its position in mFragments decides which tab
		// it sits under.
		FragmentMedia page1 = new FragmentMedia(MainServer.TUIJIAN);
		FragmentMedia page2 = new FragmentMedia(MainServer.ZONGHE);
		FragmentMedia page3 = new FragmentMedia(MainServer.REDIAN);
		FragmentMedia page4 = new FragmentMedia(MainServer.GAOXIAO);
		FragmentMedia page5 = new FragmentMedia(MainServer.JIANKANG);
		FragmentMedia page6 = new FragmentMedia(MainServer.GANGQING);
		FragmentMedia page7 = new FragmentMedia(MainServer.BAGUA);
		FragmentMedia page8 = new FragmentMedia(MainServer.SHENGHUO);
		FragmentMedia page9 = new FragmentMedia(MainServer.CAIJING);
		FragmentMedia page10 = new FragmentMedia(MainServer.QICHE);
		FragmentMedia page11 = new FragmentMedia(MainServer.KEJI);
		FragmentMedia page12 = new FragmentMedia(MainServer.SHISHANG);
		FragmentMedia page13 = new FragmentMedia(MainServer.YUER);
		FragmentMedia page14 = new FragmentMedia(MainServer.XINLING);
		FragmentMedia page15 = new FragmentMedia(MainServer.LVYOU);
		FragmentMedia page16 = new FragmentMedia(MainServer.ZHICHANG);
		FragmentMedia page17 = new FragmentMedia(MainServer.MEISHI); 
		FragmentMedia page18 = new FragmentMedia(MainServer.WENHUA);
		FragmentMedia page19 = new FragmentMedia(MainServer.JIAOYU);
		FragmentMedia page20 = new FragmentMedia(MainServer.XINGZUO);
		FragmentMedia page21 = new FragmentMedia(MainServer.TIYU);

		
		
		// Order matters: entry n of this list is shown under entry n of tabTexts.
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(page1);
		mFragments.add(page2);
		mFragments.add(page3);
		mFragments.add(page4);
		mFragments.add(page5);
		mFragments.add(page6);
		mFragments.add(page7);
		mFragments.add(page8);
		mFragments.add(page9);
		mFragments.add(page10);
		mFragments.add(page11);
		mFragments.add(page12);
		mFragments.add(page13);
		mFragments.add(page14);
		mFragments.add(page15);
		mFragments.add(page16);
		mFragments.add(page17);
		mFragments.add(page18);
		mFragments.add(page19);
		mFragments.add(page20);
		mFragments.add(page21);

		// Titles follow the same order as mFragments, so adding a channel means adding to both
		// lists at the same position.
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add(MainServer.TUIJIAN_);
		tabTexts.add(MainServer.ZONGHE_);
		tabTexts.add(MainServer.REDIAN_);
		tabTexts.add(MainServer.GAOXIAO_);
		tabTexts.add(MainServer.JIANKANG_);
		tabTexts.add(MainServer.GANGQING_);
		tabTexts.add(MainServer.BAGUA_);
		tabTexts.add(MainServer.SHENGHUO_);
		tabTexts.add(MainServer.CAIJING_);
		tabTexts.add(MainServer.QICHE_);
		tabTexts.add(MainServer.KEJI_);
		tabTexts.add(MainServer.SHISHANG_);
		tabTexts.add(MainServer.YUER_);
		tabTexts.add(MainServer.XINLING_);
		tabTexts.add(MainServer.LVYOU_);
		tabTexts.add(MainServer.ZHICHANG_);
		tabTexts.add(MainServer.MEISHI_);
		tabTexts.add(MainServer.WENHUA_);
		tabTexts.add(MainServer.JIAOYU_);
		tabTexts.add(MainServer.XINGZUO_);
		tabTexts.add(MainServer.TIYU_);
		

		// Unselected tab text is opaque black. The selected tab uses rgb(30, 168,
		// 131).
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		// The two lists must be the same length, since titles and pages are paired one to one.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		
		mAbSlidingTabView.setTabPadding(20,8,20,8);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.media, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	

}
