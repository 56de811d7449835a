/*
 * Replacement for AndBase's pull-list header: the row above the list that shows "松开刷新" while
 * pulled down far enough and a progress bar while refreshing.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbPullStateView {

	public AbListViewHeader(Context context) {
		super(context);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
