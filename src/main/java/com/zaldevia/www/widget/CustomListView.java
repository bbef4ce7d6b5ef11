package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header row) and load-more (a footer row), each switched on
 * separately. Load-more asks its listener for the next page when the user scrolls to the end
 * (auto load) or taps the footer; one request at a time until onLoadMoreComplete.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TEXT_COLOR = 0xFF666666;

    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore = true;
    private boolean moveToFirstItemAfterRefresh = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private TextView headerView;
    private TextView footerView;
    private boolean refreshing;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private float pullStartY = -1;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public CustomListView(Context context) {
        this(context, null);
    }

    private TextView makeRow(String text) {
        TextView row = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(TEXT_COLOR);
        row.setText(text);
        return row;
    }

    /** A list row keeps its measured height even when gone, so a hidden header is pulled up by its own height. */
    private void showHeader(boolean show) {
        int pad = headerView.getPaddingBottom();
        headerView.setPadding(pad, pad, pad, pad);
        if (!show) {
            headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.setPadding(pad, pad - headerView.getMeasuredHeight(), pad, pad);
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        if (canRefresh && headerView == null) {
            headerView = makeRow("下拉刷新");
            showHeader(false);
            addHeaderView(headerView, null, false);
        } else if (!canRefresh && headerView != null) {
            removeHeaderView(headerView);
            headerView = null;
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (canLoadMore && footerView == null) {
            footerView = makeRow("加载更多");
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            addFooterView(footerView, null, false);
        } else if (!canLoadMore && footerView != null) {
            removeFooterView(footerView);
            footerView = null;
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
        this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void loadMore() {
        if (!canLoadMore || loading || refreshing || loadMoreListener == null) return;
        loading = true;
        footerView.setText("正在加载...");
        loadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        loading = false;
        if (footerView != null) footerView.setText("加载更多");
    }

    public void onRefreshComplete() {
        refreshing = false;
        if (headerView != null) {
            headerView.setText("下拉刷新");
            showHeader(false);
        }
        if (moveToFirstItemAfterRefresh) setSelection(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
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

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && !refreshing && refreshListener != null) {
            float threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY < 0 && getFirstVisiblePosition() == 0) pullStartY = ev.getY();
                    if (pullStartY >= 0) {
                        float pulled = ev.getY() - pullStartY;
                        showHeader(pulled > 0);
                        headerView.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pullStartY >= 0 && ev.getY() - pullStartY > threshold
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        refreshListener.onRefresh();
                    } else {
                        showHeader(false);
                    }
                    pullStartY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
