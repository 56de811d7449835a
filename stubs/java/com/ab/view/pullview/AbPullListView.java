/*
 * Replacement for AndBase's AbPullListView: a ListView with pull-to-refresh and load-more
 * (see AbPullHelper): pulling it down from its top calls the listener's onRefresh, reaching its
 * last row calls onLoadMore; the header and footer rows show the progress until stopRefresh /
 * stopLoadMore.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {

	private AbPullHelper helper;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new AbPullHelper(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		helper.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		helper.listener = listener;
	}

	/** Ends the refresh, and a load-more in progress too. */
	public void stopRefresh() {
		helper.stopRefresh();
	}

	public void stopLoadMore() {
		helper.stopLoadMore();
	}

	public AbPullStateView getFooterView() {
		return helper.footer;
	}
}
