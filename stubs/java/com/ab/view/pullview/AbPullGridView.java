/*
 * Replacement for AndBase's AbPullGridView: a layout holding a GridView (getGridView) and its
 * adapter. The app turns both pull gestures off, so none is offered.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AbPullGridView extends LinearLayout {

	private GridView gridView;

	public AbPullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gridView = new GridView(context);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
	}

	/** No pull gesture is offered here; the app only turns it off. */
	public void setPullRefreshEnable(boolean enable) {
	}

	/** No load-more gesture is offered here; the app only turns it off. */
	public void setPullLoadEnable(boolean enable) {
	}
}
