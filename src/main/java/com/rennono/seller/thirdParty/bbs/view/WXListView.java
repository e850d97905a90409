/*
 * Passes each size change of the list to an optional listener after the ListView has handled it,
 * so callers can react when the list shrinks or grows.
 */
package com.rennono.seller.thirdParty.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that reports its size changes, as when the soft keyboard opens.
 */
public class WXListView extends ListView {

    public interface OnResizeListener {
        /**
         * The arguments are the new and the previous width and height in pixels, exactly as
         * onSizeChanged receives them.
         */
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public WXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener the change passes silently, and setOnResizeListener can swap the
        // listener or clear it with null at any time.
        if (onResizeListener != null) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
