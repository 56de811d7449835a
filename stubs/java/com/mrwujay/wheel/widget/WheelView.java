// Replacement for the wheel library's WheelView: a small picker drawn as a vertical list of the
// visible items with the current one in the middle, highlighted. Dragging or flinging vertically,
// or tapping a row above/below the middle, moves the current item; changes go to the
// OnWheelChangedListener.
package com.mrwujay.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mrwujay.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private OnWheelChangedListener listener;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final GestureDetector gestures;
	private final int itemHeight;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x3300A0E9);
		itemHeight = (int) (textSize * 2.2f);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				dragged = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging up (positive dy) moves to the following items.
				dragged += dy;
				int steps = (int) (dragged / itemHeight);
				if (steps != 0) {
					dragged -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				setCurrentItem(currentItem - (int) (vy / (itemHeight * 10)));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				float offset = e.getY() - getHeight() / 2f;
				setCurrentItem(currentItem + Math.round(offset / itemHeight));
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** Selects the item (clamped to the adapter's range) and tells the listener if it changed. */
	public void setCurrentItem(int index) {
		// An index outside the adapter's range is clamped to the nearest end, so with no items it
		// becomes 0. The library's non-cyclic wheel ignores such a call instead.
		index = Math.max(0, Math.min(index, itemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		listener.onChanged(this, old, index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Replaces any earlier listener, unlike the library, which keeps a list and tells every
	 * listener. setCurrentItem calls this one without a check, so a change made before a listener
	 * is set throws.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth() + itemHeight * 3, widthMeasureSpec);
		int height = resolveSize(visibleItems * itemHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float middle = getHeight() / 2f;
		canvas.drawRect(0, middle - itemHeight / 2f, getWidth(), middle + itemHeight / 2f, bandPaint);
		float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= itemsCount()) {
				continue;
			}
			boolean current = i == currentItem;
			textPaint.setColor(current ? 0xFF000000 : 0xFF999999);
			textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float y = middle + (i - currentItem) * itemHeight - baseline;
			canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return gestures.onTouchEvent(event);
	}
}
