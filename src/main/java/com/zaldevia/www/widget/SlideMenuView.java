/*
 * Measuring caps the menu at 80% of this view's width and gives the content the full size. Layout
 * pins the menu at the left, and places the content at 0 or at the menu's width depending on the
 * open flag. toggle and closeMenu change the flag through setOpen, which switches the menu's
 * visibility and requests a new layout, with no animation.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Side menu container with two children from XML: the menu first, the content second. The content
 * fills the view; opening lays it out shifted right by the menu's width to uncover the menu, which
 * is hidden while closed.
 */
public class SlideMenuView extends ViewGroup {

    /** Part of the width the menu may take at most, so some content stays in sight. */
    private static final float MAX_MENU_RATIO = 0.8f;

    private boolean open;

    public SlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes exactly two children are inflated; the menu starts invisible to match the closed
        // state.
        getChildAt(0).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View menu = getChildAt(0);
        int menuWidth = menu.getLayoutParams().width;
        int maxMenu = (int) (width * MAX_MENU_RATIO);
        // A fixed width is capped, so 300px in a 360px view becomes min(300, 288) = 288.
        // match_parent gets exactly 288, and wrap_content gets at most 288.
        int menuSpec = menuWidth >= 0
                ? MeasureSpec.makeMeasureSpec(Math.min(menuWidth, maxMenu), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(maxMenu, menuWidth == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menu.measure(menuSpec, heightSpec);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = getChildAt(0);
        View content = getChildAt(1);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        int left = open ? menu.getMeasuredWidth() : 0;
        content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    public boolean isOpen() {
        return open;
    }

    public void closeMenu() {
        setOpen(false);
    }

    public void toggle() {
        setOpen(!open);
    }

    private void setOpen(boolean open) {
        // Returns early when nothing changes, so no extra layout pass is requested.
        if (this.open == open) return;
        this.open = open;
        getChildAt(0).setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        requestLayout();
    }
}
