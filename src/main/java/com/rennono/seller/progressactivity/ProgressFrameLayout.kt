/*
 * Implements ProgressLayout on a FrameLayout. Every state goes through show(), which removes the
 * previous state view and then hides all other children for a state or shows them for content. It
 * then adds the new state view, centred. At most one state view is present at a time, and it is
 * kept in stateView.
 */
package com.rennono.seller.progressactivity

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.calnelor.baselibrary.progressactivity.ProgressLayout

import com.rennono.seller.R

/**
 * Shows its children as the content, or hides them behind a loading, empty or error view; the
 * error view's tap retries.
 */
class ProgressFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), ProgressLayout {

    /**
     * The view added by the last show() call, or null while the content is showing.
     */
    private var stateView: View? = null

    override fun showContent() {
        show(null)
    }

    override fun showLoading() {
        show(ProgressBar(context))
    }

    override fun showEmpty() {
        show(TextView(context).apply { setText(R.string.empty_data) })
    }

    override fun showError(onClickListener: View.OnClickListener) {
        show(TextView(context).apply {
            setText(R.string.load_error_retry)
            setOnClickListener(onClickListener)
        })
    }

    /**
     * The old state view is removed first, because otherwise the loop would hide or show it along
     * with the content.
     */
    private fun show(state: View?) {
        stateView?.let { removeView(it) }
        for (i in 0 until childCount) {
            // The children are walked before the new view is added, so the new state view keeps
            // its default visibility.
            getChildAt(i).visibility = if (state == null) View.VISIBLE else View.GONE
        }
        stateView = state
        state?.let { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
    }
}
