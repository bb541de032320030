package com.brasanix.base.android.ui.activity.widget.wheel;

/**
 * Told each time the wheel's current item changes, while it turns or when it is set.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
