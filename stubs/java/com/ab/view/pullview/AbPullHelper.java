/*
 * Part of the replacement for AndBase's pull views: the pull-to-refresh and load-more logic that
 * AbPullListView and AbPullExpandableListView share.
 * Refresh: a touch that starts with the list at its top and is dragged down more than 60dp, then
 * released, calls onRefresh. Load more: scrolling the list so that its last row shows, or a drag
 * up of 60dp while the last row shows, calls onLoadMore. Each stays started until stopRefresh or
 * stopLoadMore; stopRefresh ends a load as well (the app ends both with stopRefresh in places).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

class AbPullHelper implements AbsListView.OnScrollListener {

	AbPullStateView header;
	AbPullStateView footer;
	AbOnListViewListener listener;
	boolean refreshing;
	boolean loading;

	private ListView listView;
	private float threshold;
	private float downY = -1;
	private boolean downAtTop;
	private boolean pulled;
	private boolean lastAtEnd;
	private int lastTotal = -1;
	private int lastShown;

	AbPullHelper(ListView listView) {
		this.listView = listView;
		Context context = listView.getContext();
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		header = new AbPullStateView(context);
		footer = new AbPullStateView(context);
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
	}

	void onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtTop = listView.getFirstVisiblePosition() == 0;
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 || !downAtTop || refreshing) {
				break;
			}
			boolean past = ev.getY() - downY > threshold && listView.getFirstVisiblePosition() == 0;
			if (past != pulled) {
				pulled = past;
				if (past) {
					header.show(false, "松开刷新");
				} else {
					header.hide();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulled) {
				pulled = false;
				startRefresh();
			} else if (downY >= 0 && downY - ev.getY() > threshold && isAtEnd(listView.getFirstVisiblePosition(),
					listView.getChildCount(), listView.getCount())) {
				startLoadMore();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pulled && !refreshing) {
				header.hide();
			}
			pulled = false;
			downY = -1;
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atEnd = isAtEnd(firstVisibleItem, visibleItemCount, totalItemCount);
		// only a move of the list counts, not a change of its data or its header or footer showing or hiding
		int shown = header.textView.getVisibility() + 2 * footer.textView.getVisibility();
		if (atEnd && !lastAtEnd && totalItemCount == lastTotal && shown == lastShown) {
			startLoadMore();
		}
		lastAtEnd = atEnd;
		lastTotal = totalItemCount;
		lastShown = shown;
	}

	private boolean isAtEnd(int first, int visible, int total) {
		int items = total - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		return items > 0 && first + visible >= total;
	}

	void startRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.show(true, "正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	void startLoadMore() {
		if (loading || refreshing) {
			return;
		}
		loading = true;
		footer.show(true, "正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	void stopRefresh() {
		refreshing = false;
		header.hide();
		stopLoadMore();
	}

	void stopLoadMore() {
		loading = false;
		footer.hide();
	}
}
