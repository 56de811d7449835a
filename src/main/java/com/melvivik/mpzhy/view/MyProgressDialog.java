/*
 * Shows a title-less dialog over a transparent window background, with a frame animation and an
 * optional message beneath it, and a touch outside does not close it. The animation runs only
 * between show and dismiss: show starts it once the dialog is up, and dismiss stops it before the
 * dialog goes.
 */
package com.melvivik.mpzhy.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivik.mpzhy.R;

/**
 * 进度框：R.layout.progress_view，图片播放R.anim.loading_animation帧动画，下方显示消息
 */
public class MyProgressDialog extends Dialog {

	private AnimationDrawable animation;

	public MyProgressDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background means only the layout's own content is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.progress_view);
		setCanceledOnTouchOutside(false);
		ImageView image = (ImageView) findViewById(R.id.progress_view);
		// loading_animation is an animation-list, so it loads as an AnimationDrawable.
		image.setBackgroundResource(R.anim.loading_animation);
		animation = (AnimationDrawable) image.getBackground();
		TextView message = (TextView) findViewById(R.id.progress_message);
		// An empty message hides the text, leaving only the animation.
		if (msg == null || msg.length() == 0) {
			// GONE rather than INVISIBLE, so the empty text takes no room below the animation.
			message.setVisibility(View.GONE);
		} else {
			message.setText(msg);
		}
	}

	@Override
	public void show() {
		super.show();
		// Started only after the dialog itself has been shown.
		animation.start();
	}

	@Override
	public void dismiss() {
		// Stopped first, so the frames do not keep running once the dialog is gone.
		animation.stop();
		super.dismiss();
	}
}
