/*
 * All motion (drag, fling or snap) goes through scrollItems, which moves offset and hands the
 * current item to a neighbour once offset passes half a row. Touch moves call it directly. On
 * release, a fling or snap starts the Scroller, and stepScroll feeds its deltas in once per
 * animation frame until it stops, ending with a snap to offset zero. Listeners hear every change
 * of currentItem through notifyChanged.
 */
package com.zaldevia.www.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.zaldevia.www.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of texts: shows visibleItems rows with the current one in the highlighted middle
 * band, is turned by dragging or flinging, and snaps to an item when it stops.
 */
public class WheelView extends View {

    private static final int CENTER_COLOR = 0xFF333333;
    private static final int ITEM_COLOR = 0xFF999999;
    private static final int BAND_COLOR = 0x14000000;
    private static final int LINE_COLOR = 0xFFCCCCCC;

    private WheelAdapter viewAdapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    protected int visibleItems = 5;
    /**
     * Stays between 0 and the item count minus one, and is 0 when the adapter is empty.
     */
    protected int currentItem;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels the items are shifted from their rest position; positive moves them down. */
    private int offset;
    private final Scroller scroller;
    /**
     * The Scroller's y at the previous frame; each frame passes only the difference since then to
     * scrollItems.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private boolean dragging;
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    /** Keeps the current item inside the new adapter's range and redraws. */
    public void setViewAdapter(WheelAdapter adapter) {
        viewAdapter = adapter;
        scroller.forceFinished(true);
        offset = 0;
        // A current item of 7 with a new 5-item adapter becomes 4. With an empty adapter, min
        // gives -1 and max brings it back to 0. No listener is told of this change.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes are ignored; the wheel is set at once (it is never animated). */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount()) return;
        // A running fling is stopped first, so it cannot carry the wheel away from the index just
        // set.
        scroller.forceFinished(true);
        offset = 0;
        changeCurrent(index);
        invalidate();
    }

    private void changeCurrent(int index) {
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        notifyChanged(old, index);
    }

    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    protected String getItemText(int index) {
        String text = viewAdapter.getItem(index);
        return text == null ? "" : text;
    }

    protected float getTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    }

    protected int itemHeight() {
        // Rows are 2.2 times the text size, so 36px text gives 79px rows. The height is never 0
        // because onDraw divides by it.
        return Math.max(1, (int) (getTextSize() * 2.2f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(getTextSize());
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(getItemText(i)));
        }
        // Adds the widest text, the extra width, and one text size of margin, half on each side.
        // 60px text, no label and a 36px text size give 96 before padding.
        int width = (int) (textWidth + getExtraWidth() + getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Room wanted beside the texts (a label); none here. */
    protected float getExtraWidth() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int centerY = getHeight() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BAND_COLOR);
        // The band is one row tall and centred on the view; the two 2px strips mark its top and
        // bottom edges.
        canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
        paint.setColor(LINE_COLOR);
        canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY - h / 2f + 2, paint);
        canvas.drawRect(0, centerY + h / 2f - 2, getWidth(), centerY + h / 2f, paint);

        int count = getItemsCount();
        if (count == 0) return;
        paint.setTextSize(getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centerX = getWidth() / 2f;
        // One row beyond the visible half is drawn on each side, so rows sliding in during a
        // scroll appear at the edge. Five visible items give half 3, and k runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + k * h + offset;
            float distance = Math.abs(y - centerY);
            boolean center = distance < h / 2f;
            paint.setColor(center ? CENTER_COLOR : ITEM_COLOR);
            // Rows outside the band fade by up to 160 alpha with distance, down to a floor of 60.
            // With h 79, half 3 and distance 79, the alpha is 255 - 53 = 202.
            paint.setAlpha(center ? 255 : Math.max(60, 255 - (int) (distance * 160 / (half * h))));
            canvas.drawText(getItemText(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or snap and removes the pending frame.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                dragging = true;
                lastTouchY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    // Advances only by the whole-pixel amount, so fractional motion carries into
                    // the next move.
                    lastTouchY += dy;
                    scrollItems(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Fling and snap scrollers both start at y 0, so the base for frame deltas is
                // reset.
                lastScrollerY = 0;
                // Velocity is in pixels per second; above 300 in either direction the wheel
                // flings, otherwise it snaps.
                if (Math.abs(velocity) > 300) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                    startScrolling();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    /** Moves the items by dy pixels, passing the current item on each half row. */
    private void scrollItems(int dy) {
        int h = itemHeight();
        offset += dy;
        // Moving down past half a row makes the previous item current and pulls offset back one
        // row: with h 79, an offset of 45 becomes -34. The loops cover fast moves of several rows
        // in one step.
        while (offset > h / 2 && currentItem > 0) {
            offset -= h;
            changeCurrent(currentItem - 1);
        }
        while (offset < -h / 2 && currentItem < getItemsCount() - 1) {
            offset += h;
            changeCurrent(currentItem + 1);
        }
        // At the first or last item the loops stop, and this clamp holds the wheel at most half a
        // row past the end.
        offset = Math.max(-h / 2, Math.min(h / 2, offset));
        invalidate();
    }

    private void snap() {
        lastScrollerY = 0;
        if (offset != 0) {
            // Animates offset back to zero over 200 ms through scrollItems, so an offset of 30
            // scrolls by -30 in total.
            scroller.startScroll(0, 0, 0, -offset, 200);
            startScrolling();
        }
    }

    private void startScrolling() {
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /** One animation frame of a fling or snap; a stopped fling ends with a snap to the nearest item. */
    private void stepScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollerY);
            lastScrollerY = y;
            int h = itemHeight();
            // At either end the fling is stopped; the next frame finds the Scroller finished and
            // snaps back from the half-row overshoot.
            boolean atEnd = (currentItem == 0 && offset >= h / 2)
                    || (currentItem == getItemsCount() - 1 && offset <= -h / 2);
            if (atEnd) scroller.forceFinished(true);
            postOnAnimation(scrollStep);
        } else if (offset != 0 && !dragging) {
            snap();
        }
    }
}
