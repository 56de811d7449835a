/*
 * Builds a short-duration toast whose view is R.layout.toast_view, with the message placed in its
 * toast_text field; the caller still has to call show().
 */
package com.melvivik.mpzhy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivik.mpzhy.R;

/**
 * 自定义Toast，内容来自R.layout.toast_view
 */
public class ToastView extends Toast {

	public ToastView(Context context, String msg) {
		super(context);
		// Inflated with no parent, because the toast itself holds the view.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(msg);
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
	}
}
