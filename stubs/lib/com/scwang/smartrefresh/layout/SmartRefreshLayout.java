/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), which the registry does not serve,
 * written from this app's calls: a frame whose content, pulled down while it cannot scroll up,
 * refreshes, and pulled up while it cannot scroll down, loads more. One refresh or load runs at a
 * time, until its finish call; a disabled layout, a disabled direction or no more data lets the
 * gesture pass to the content.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    public enum State {
        None(false), Refreshing(true), Loading(true);

        /**
         * Whether the header or footer is open: a refresh or load is running.
         */
        public final boolean isOpening;

        State(boolean isOpening) {
            this.isOpening = isOpening;
        }
    }

    private final int touchSlop;
    private State state = State.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;
    /**
     * The gesture taken: 1 a pull down, -1 a pull up, 0 none yet.
     */
    private int pull;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public State getState() {
        return state;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        if (state == State.Refreshing) {
            state = State.None;
        }
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        if (state == State.Loading) {
            state = State.None;
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0 && isEnabled() && state == State.None) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && enableRefresh && onRefreshListener != null && !canScroll(this, -1)) {
                        pull = 1;
                    } else if (dy < -touchSlop && enableLoadMore && !noMoreData && onLoadMoreListener != null && !canScroll(this, 1)) {
                        pull = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pull == 1) {
                    state = State.Refreshing;
                    onRefreshListener.onRefresh(this);
                } else if (pull == -1) {
                    state = State.Loading;
                    onLoadMoreListener.onLoadMore(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                break;
        }
        return pull != 0;
    }

    /**
     * Whether any shown view inside can still scroll that way (-1 up, 1 down).
     */
    private static boolean canScroll(ViewGroup group, int direction) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE && (child.canScrollVertically(direction)
                    || child instanceof ViewGroup && canScroll((ViewGroup) child, direction))) {
                return true;
            }
        }
        return false;
    }
}
