/*
 * Part of the replacement for AndBase's pull views: the row shown as list header or footer, a
 * ProgressBar (its drawable settable) and a text line. Hidden, it takes no height. The header shows
 * "松开刷新" while pulled down far enough and the progress while refreshing, the footer the
 * progress while more items load.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbPullStateView extends LinearLayout {

	ProgressBar progressBar;
	TextView textView;

	AbPullStateView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		textView = new TextView(context);
		textView.setPadding(padding, padding, padding, padding);
		addView(progressBar);
		addView(textView);
		hide();
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void show(boolean progress, String text) {
		progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}

	void hide() {
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}
}
