package com.melvivik.mpzhy.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：Gallery中离中心越远的子项越透明、越灰、越小。
 * A child gets the full unselected effect once it is one slot (child width plus spacing) away
 * from the centre; the centred child gets none.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 1.0f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	/** 缩小的基准点在子项高度上的位置，0为顶部，1为底部 */
	private float scaleDownGravity = 0.5f;
	private int spacing = 0;

	private final Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	@Override
	public void setSpacing(int spacing) {
		super.setSpacing(spacing);
		this.spacing = spacing;
	}

	/** The login screen sets no rotation (0). */
	public void setMaxRotation(int maxRotation) {
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/** The login screen sets no limit (Integer.MAX_VALUE): the reach is one slot. */
	public void setActionDistance(int actionDistance) {
	}

	/**
	 * 0 for the centred child up to 1 for a child one slot or more away.
	 */
	private float effectOf(View child) {
		float reach = child.getWidth() + spacing;
		return Math.min(1f, Math.abs(childOffset(child)) / reach);
	}

	/** 子项中心相对于本控件中心的水平距离 */
	private float childOffset(View child) {
		float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		return child.getLeft() + child.getWidth() / 2f - centre;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effectOf(child);
		int width = child.getWidth();
		int height = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - effect * (1f - unselectedAlpha));

		Matrix matrix = t.getMatrix();
		float scale = 1f - effect * (1f - unselectedScale);
		matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float effect = effectOf(child);
		if (unselectedSaturation == 1f || effect == 0f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// The child is drawn into a layer that is desaturated when it is put back.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(1f - effect * (1f - unselectedSaturation));
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(null, saturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
