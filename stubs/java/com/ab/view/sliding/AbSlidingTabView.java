/*
 * Replacement for AndBase's AbSlidingTabView: a scrollable row of tab titles over a support-v4
 * ViewPager showing one Fragment per tab. Tapping a tab shows its page; the selected tab is drawn
 * in the select colour (and marked selected, for a selector background). The view must live in a
 * support FragmentActivity, whose fragment manager holds the pages.
 */
package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbSlidingTabView extends LinearLayout {

	private HorizontalScrollView tabScroll;
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private int tabTextColor = 0xff000000;
	private int tabSelectColor = 0xff000000;
	private int tabBackgroundResource;
	private int[] tabPadding;
	private int selected;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabScroll = new HorizontalScrollView(context);
		tabScroll.setHorizontalScrollBarEnabled(false);
		tabScroll.setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setGravity(Gravity.CENTER_VERTICAL);
		tabScroll.addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		viewPager = new ViewPager(context);
		// FragmentPagerAdapter places its pages by the pager's id
		viewPager.setId(View.generateViewId());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Adds one tab per title, showing the fragment at the same index.
	 */
	public void addItemViews(List<String> titles, List<Fragment> pages) {
		for (int i = 0; i < titles.size(); i++) {
			addTab(titles.get(i));
		}
		fragments.addAll(pages);
		if (pagerAdapter == null) {
			pagerAdapter = new FragmentPagerAdapter(findActivity().getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return fragments.get(position);
				}

				@Override
				public int getCount() {
					return fragments.size();
				}
			};
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}
		selectTab(viewPager.getCurrentItem());
	}

	private void addTab(String title) {
		final int index = tabs.size();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(tabTextColor);
		if (tabBackgroundResource != 0) {
			tab.setBackgroundResource(tabBackgroundResource);
		}
		if (tabPadding != null) {
			tab.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(index);
				selectTab(index);
			}
		});
		tabs.add(tab);
		tabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void selectTab(int position) {
		selected = position;
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.get(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? tabSelectColor : tabTextColor);
		}
		if (position < tabs.size()) {
			final TextView tab = tabs.get(position);
			tabScroll.post(new Runnable() {
				@Override
				public void run() {
					tabScroll.smoothScrollTo(tab.getLeft() - (tabScroll.getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	private FragmentActivity findActivity() {
		Context context = getContext();
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		selectTab(selected);
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		selectTab(selected);
	}

	public void setTabBackgroundResource(int resId) {
		tabBackgroundResource = resId;
		for (TextView tab : tabs) {
			tab.setBackgroundResource(resId);
		}
	}

	public void setTabLayoutBackgroundResource(int resId) {
		tabLayout.setBackgroundResource(resId);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		tabPadding = new int[] { left, top, right, bottom };
		for (TextView tab : tabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}
}
