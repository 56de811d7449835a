// Stand-in for the wheel library's OnWheelChangedListener: told when a WheelView's current item changes.
package com.mrwujay.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
