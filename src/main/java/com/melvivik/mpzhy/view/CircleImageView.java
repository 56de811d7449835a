/*
 * Draws the image's bitmap as a circle: the largest circle that fits inside the padded content
 * area, filled with the bitmap scaled to cover that circle and centred, so any overflow is cropped
 * away. onDraw replaces ImageView's own drawing entirely, reusing one paint and one matrix on
 * every frame.
 */
package com.melvivik.mpzhy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按中心裁剪成圆形
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// ImageView's onDraw is never called, so any drawable other than a BitmapDrawable (or no
		// drawable at all) leaves the view blank.
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The radius follows the shorter side, so a wide content area gets a circle as tall as the
		// area, centred horizontally.
		float radius = Math.min(width, height) / 2f;

		// Scales the bitmap to cover the circle's square and centres it there (centre crop).
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// With no padding, a 100x100 view and a 200x100 bitmap give radius 50 and scale max(0.5,
		// 1) = 1, so the shift is (50 - 100, 50 - 50) = (-50, 0) and equal strips are cut from the
		// left and right.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}
}
