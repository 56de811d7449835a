/*
 * Replacement for AndBase's AbSlidingPlayView: a carousel whose pages are the views given to
 * addView(View), shown in a support-v4 ViewPager. startPlay advances one page every few seconds
 * (wrapping round) until stopPlay; tapping a page tells the AbOnItemClickListener its position.
 */
package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ab.view.listener.AbOnItemClickListener;

public class AbSlidingPlayView extends FrameLayout {

	private static final long PLAY_DELAY = 5000;

	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	private AbOnItemClickListener onItemClickListener;
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
			}
			postDelayed(this, PLAY_DELAY);
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(pagerAdapter);
		super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a page at the end of the carousel.
	 */
	@Override
	public void addView(View page) {
		final int position = pages.size();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick(position);
				}
			}
		});
		pages.add(page);
		pagerAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void startPlay() {
		removeCallbacks(playRunnable);
		postDelayed(playRunnable, PLAY_DELAY);
	}

	public void stopPlay() {
		removeCallbacks(playRunnable);
	}
}
