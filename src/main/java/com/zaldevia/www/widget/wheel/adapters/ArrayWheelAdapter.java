/*
 * Builds the parent array adapter from the items alone; the Context argument is accepted but never
 * passed on.
 */
package com.zaldevia.www.widget.wheel.adapters;

import android.content.Context;

/**
 * The wheel's array adapter under the name that WheelDialogUtils uses.
 */
public class ArrayWheelAdapter<T> extends com.zaldevia.www.adapter.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(items);
    }
}
