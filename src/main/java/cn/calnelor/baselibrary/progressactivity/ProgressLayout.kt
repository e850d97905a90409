package cn.calnelor.baselibrary.progressactivity

import android.view.View

/**
 * A container that shows its content, or a loading, empty or error state in its place.
 */
interface ProgressLayout {
    fun showLoading()
    fun showContent()
    fun showEmpty()
    fun showError(onClickListener: View.OnClickListener)
}
