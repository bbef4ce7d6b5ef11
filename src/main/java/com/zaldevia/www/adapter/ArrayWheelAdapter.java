/*
 * Exposes an array to a wheel widget by index, treating a null array as empty.
 */
package com.zaldevia.www.adapter;

/**
 * WheelAdapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range returns null instead of throwing. A null element is shown as the
		// text null through String.valueOf.
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(items[index]);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
