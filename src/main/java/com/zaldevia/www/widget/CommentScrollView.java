/*
 * Forwards every scroll change to one CoachDetailsFragment.ScrollViewListener. It adds the first
 * child's measured height and the view's own height, so the listener can compare y plus the view
 * height with the content height.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zaldevia.www.activity.fm.CoachDetailsFragment;

/**
 * ScrollView that reports each scroll together with its content height (scrollTo) and its own
 * height, so the listener can tell when the bottom is reached.
 */
public class CommentScrollView extends ScrollView {

    private CoachDetailsFragment.ScrollViewListener scrollViewListener;

    public CommentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(CoachDetailsFragment.ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Nothing is reported while no listener is set, or before the content child is added, when
        // getChildAt(0) would be null.
        if (scrollViewListener != null && getChildCount() > 0) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy,
                    getChildAt(0).getMeasuredHeight(), getHeight());
        }
    }
}
