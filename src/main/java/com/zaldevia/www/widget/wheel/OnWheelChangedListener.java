/*
 * Callback that receives the wheel and the old and new indexes of the current item.
 */
package com.zaldevia.www.widget.wheel;

/**
 * Told each time the wheel's current item changes, while it scrolls as well as by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
