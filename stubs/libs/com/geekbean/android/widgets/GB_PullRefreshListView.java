// Stands in for the GeekBean Android library class GB_PullRefreshListView.
package com.geekbean.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.geekbean.android.listeners.GB_OnNextListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;

/**
 * A ListView that calls its refresh listener when pulled down at the top and its next listener
 * when the user scrolls or pulls up at the end (once a gesture); each fires once until its completion call.
 */
public class GB_PullRefreshListView extends ListView {

    private final Puller puller = new Puller();

    public GB_PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        puller.attach(this);
    }

    public void setOnRefreshListener(GB_OnRefreshListener listener) {
        puller.refreshListener = listener;
    }

    public void setOnNextListener(GB_OnNextListener listener) {
        puller.nextListener = listener;
    }

    public void setOnRefreshComplete() {
        puller.refreshing = false;
    }

    public void setOnNextComplete() {
        puller.loadingNext = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        puller.track(ev);
        return super.dispatchTouchEvent(ev);
    }
}

/** Watches a list's drags and scrolling for both pull widgets. */
class Puller {

    GB_OnRefreshListener refreshListener;
    GB_OnNextListener nextListener;
    boolean refreshing, loadingNext;
    private boolean downAtTop, downAtEnd, nextAsked;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private float downY;
    private ListView list;

    void attach(ListView list) {
        this.list = list;
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // the user's scroll (not a layout pass) has brought the last row into view
                if (scrollState != SCROLL_STATE_IDLE && first > 0 && first + visible >= total) {
                    next();
                }
            }
        });
    }

    /** A drag down that starts at the top refreshes; a drag up that starts at the end asks for more. */
    void track(MotionEvent ev) {
        if (list == null) {
            return;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            nextAsked = false;
            downY = ev.getY();
            int count = list.getChildCount();
            downAtTop = count == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
            downAtEnd = count > 0 && list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY, min = 50 * list.getResources().getDisplayMetrics().density;
            if (dy > min && downAtTop && refreshListener != null && !refreshing) {
                refreshing = true;
                refreshListener.onRefresh();
            } else if (dy < -min && downAtEnd) {
                next();
            }
        }
    }

    /** At most once per gesture. */
    private void next() {
        if (nextListener != null && !loadingNext && !nextAsked) {
            loadingNext = nextAsked = true;
            nextListener.onNext();
        }
    }
}
