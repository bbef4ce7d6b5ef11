/*
 * Extends WheelView with a 16sp text size, its own list of change listeners called after the base
 * ones, and a label drawn to the right of the centred item. The label's width is added to the
 * measured width, and setLabel requests layout so the new width takes effect.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zaldevia.www.adapter.WheelAdapter;
import com.zaldevia.www.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings from a WheelAdapter, with an optional label drawn after the current item (the
 * course time picker's day and hour wheels).
 */
public class StrArrayWheelView extends WheelView {

    public interface OnWheelChangedListener {
        void onChanged(StrArrayWheelView wheel, int oldValue, int newValue);
    }

    private static final int LABEL_COLOR = 0xFF333333;

    /** Text size in pixels, read when the wheel is measured and drawn. */
    public int TEXT_SIZE;

    private String label;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    public StrArrayWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
    }

    public StrArrayWheelView(Context context) {
        this(context, null);
    }

    public void setAdapter(WheelAdapter adapter) {
        setViewAdapter(adapter);
    }

    /** The wheel stops at its first and last items. */
    public void setCyclic(boolean cyclic) {
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void notifyChanged(int oldValue, int newValue) {
        super.notifyChanged(oldValue, newValue);
        // Iterates over a copy, so a listener can add listeners while being notified.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected float getTextSize() {
        return TEXT_SIZE;
    }

    @Override
    protected float getExtraWidth() {
        // Twice the label width: the texts stay centred, so room for a label on one side is split
        // across both sides. The paint already has the text size set by onMeasure.
        return label == null ? 0 : paint.measureText(label) * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label == null || getItemsCount() == 0) return;
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(LABEL_COLOR);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Starts at the current text's right edge, leaves half a text size as a gap, and adds half
        // the label width because the paint centres text. A 200px wheel, 40px item, 48px text size
        // and 20px label give 100 + 20 + 24 + 10 = 154.
        float x = getWidth() / 2f + paint.measureText(getItemText(currentItem)) / 2 + TEXT_SIZE / 2f
                + paint.measureText(label) / 2;
        // Subtracting the mean of ascent and descent centres the glyphs vertically on the middle
        // band.
        canvas.drawText(label, x, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
