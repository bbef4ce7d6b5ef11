/*
 * The list registers itself as its own scroll listener. Both scroll callbacks and the footer tap
 * funnel into loadMore. loadMore sets loading and shows a busy label until the owner calls
 * onLoadMoreComplete, and any trigger in the meantime is dropped. The refresh-related setters are
 * empty and have no effect.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with load-more (a footer row), switched on by setCanLoadMore. Load-more asks its listener
 * for the next page when the user scrolls to the end (auto load) or taps the footer; one request at a
 * time until onLoadMoreComplete. Its callers switch pull-down refresh off, so none is offered.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TEXT_COLOR = 0xFF666666;

    private boolean canLoadMore;
    private boolean autoLoadMore = true;
    private OnLoadMoreListener loadMoreListener;

    private TextView footerView;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A listener set later through setOnScrollListener replaces this one, which stops auto
        // load.
        super.setOnScrollListener(this);
    }

    public CustomListView(Context context) {
        this(context, null);
    }

    public void setCanRefresh(boolean canRefresh) {
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (canLoadMore && footerView == null) {
            footerView = new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            footerView.setPadding(pad, pad, pad, pad);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextColor(TEXT_COLOR);
            footerView.setText("加载更多");
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            // Added as not selectable, so the list's item click listener never fires for the
            // footer; taps reach its own OnClickListener.
            addFooterView(footerView, null, false);
        } else if (!canLoadMore && footerView != null) {
            // The footer is discarded, so a later setCanLoadMore(true) builds a fresh one.
            removeFooterView(footerView);
            footerView = null;
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void loadMore() {
        // Auto load can fire from both onScroll and onScrollStateChanged during one gesture; the
        // loading flag lets only the first call through until onLoadMoreComplete.
        if (!canLoadMore || loading || loadMoreListener == null) return;
        loading = true;
        footerView.setText("正在加载...");
        loadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        // Must be called after every onLoadMore, whether it succeeded or failed; otherwise loading
        // stays true and no further page is ever requested.
        loading = false;
        if (footerView != null) footerView.setText("加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Catches a list that comes to rest with its last row in view. getCount includes the
        // footer, so 10 items plus the footer give 11, and the last position is 10.
        if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user counts; layout passes also report here while idle.
        if (scrollState != SCROLL_STATE_IDLE && autoLoadMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
