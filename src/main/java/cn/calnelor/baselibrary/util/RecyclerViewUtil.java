/*
 * Turns single taps on a RecyclerView into row clicks. An item touch listener on the list feeds
 * every event to a GestureDetector. The detector's single-tap handler finds the row under the
 * finger and passes that row's adapter position to the listener set through
 * setOnItemClickListener. The touch listener never intercepts, so scrolling and the rows' own
 * handling go on as usual.
 */
package cn.calnelor.baselibrary.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps on a RecyclerView's rows with their adapter position.
 */
public class RecyclerViewUtil {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Can be set or replaced at any time after construction, and taps are ignored while it is
     * null.
     */
    private OnItemClickListener onItemClickListener;
    private final RecyclerView.SimpleOnItemTouchListener mSimpleOnItemTouchListener;

    public RecyclerViewUtil(Context context, final RecyclerView recyclerView) {
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap's coordinates are relative to the RecyclerView, because the events come
                // from its own item touch listener.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && onItemClickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION is returned for a row the adapter no longer holds, and such taps
                    // are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(position, child);
                        return true;
                    }
                }
                return false;
            }
        });
        mSimpleOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // Returning false lets the event reach the list and its children, so the detector
                // only watches.
                return false;
            }
        };
        // With a null list the listener is not attached, and getmSimpleOnItemTouchListener can
        // still hand it out to be added elsewhere.
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(mSimpleOnItemTouchListener);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public RecyclerView.SimpleOnItemTouchListener getmSimpleOnItemTouchListener() {
        return mSimpleOnItemTouchListener;
    }
}
