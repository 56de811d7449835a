// Stand-in for the Baidu map SDK's MapView: no tiles, just a plain surface with a dot for the marker
// (placed relative to the centre, DEGREE_PX pixels per degree) and a TextView child holding the
// marker's title just above it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private static final float DEGREE_PX = 10000f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextView label;
	private LatLng center;
	private LatLng marker;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEDE9E0);
		paint.setColor(Color.RED);
		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setBackgroundColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Centres the view on the point. */
	public void setCenter(LatLng center) {
		this.center = center;
		requestLayout();
		invalidate();
	}

	/** Shows the (single) marker at the point with its title. */
	public void addMarker(LatLng position, String title) {
		marker = position;
		label.setText(title);
		label.setVisibility(VISIBLE);
		requestLayout();
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	private float markerX() {
		float x = getWidth() / 2f;
		return center == null ? x : x + (float) (marker.longitude - center.longitude) * DEGREE_PX;
	}

	private float markerY() {
		float y = getHeight() / 2f;
		return center == null ? y : y - (float) (marker.latitude - center.latitude) * DEGREE_PX;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (marker != null) {
			int w = label.getMeasuredWidth();
			int h = label.getMeasuredHeight();
			int x = (int) markerX() - w / 2;
			int y = (int) markerY() - h - 16;
			label.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (marker != null) {
			canvas.drawCircle(markerX(), markerY(), 12, paint);
		}
	}
}
