package cn.calnelor.baselibrary.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps a screen's content above the soft keyboard when the window does not resize for it: the
 * content is given the height that the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View child;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect rect = new Rect();
        child.getWindowVisibleDisplayFrame(rect);
        int usableHeightNow = rect.bottom - rect.top;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = child.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            // A difference of over a quarter of the window is the keyboard, not the status bar.
            child.getLayoutParams().height = keyboardHeight > fullHeight / 4 ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
