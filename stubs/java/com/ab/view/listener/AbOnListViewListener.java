/*
 * Replacement for AndBase's AbOnListViewListener: told by the pull list views when the user pulls
 * the list down (refresh) or reaches its end (load more).
 */
package com.ab.view.listener;

public interface AbOnListViewListener {

	void onRefresh();

	void onLoadMore();
}
