// Stands in for the GeekBean Android library class GB_PullRefreshPullNextLinearLayout.
package com.geekbean.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.geekbean.android.listeners.GB_OnNextListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;

/**
 * A LinearLayout around a ListView child (id listview in the layouts): calls its refresh listener
 * when that list is pulled down at the top and its next listener when it is scrolled to the end;
 * each fires once until its completion call.
 */
public class GB_PullRefreshPullNextLinearLayout extends LinearLayout {

    private final Puller puller = new Puller();

    public GB_PullRefreshPullNextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                puller.attach((ListView) child);
                break;
            }
        }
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
