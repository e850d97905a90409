/*
 * Default callbacks that keep a SmartRefreshLayout and a ProgressLayout in step during a load. The
 * caller runs onBeginRefresh before a request. On success it runs onPostSuccessBeforeDataHandle,
 * then its own data handling, then onPostSuccessAfterDataHandle; on failure it runs onPostError.
 * Pulling is disabled while the full-page loading view shows and is enabled again once content,
 * empty or error is shown.
 */
package cn.calnelor.baselibrary.contentState

import android.view.View

import cn.calnelor.baselibrary.BaseUserInterface

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * #desc: 内容状态
 */
interface ContentState {

    fun onBeginRefresh(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout) {
        onBeginRefresh(srl, progressL, true)
    }

    fun onBeginRefresh(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout, showLoading: Boolean) {
        srl.setNoMoreData(false)
        // The loading view and the disabling happen only when the layout is not already refreshing
        // or loading, so a pull the user started keeps its own header.
        if (!srl.state.isOpening) {
            if (showLoading)
                progressL.showLoading()
            srl.isEnabled = false
        }
    }

    fun onBeginLoadmore(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout) {}

    fun onPostSuccessBeforeDataHandle(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout, isRefresh: Boolean) {
        // Load-more is turned back on after a success because onPostError turns it off.
        srl.setEnableLoadMore(true)
        if (isRefresh) {
            srl.finishRefresh()
        } else {
            srl.finishLoadMore()
        }
    }

    fun onPostSuccessAfterDataHandle(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout, dataIsEmpty: Boolean) {
        if (dataIsEmpty) {
            progressL.showEmpty()
        } else {
            progressL.showContent()
        }
        srl.isEnabled = true
    }

    fun onPostError(srl: SmartRefreshLayout, progressL: cn.calnelor.baselibrary.progressactivity.ProgressLayout, isRefresh: Boolean, baseUserInterface: BaseUserInterface) {
        srl.setEnableLoadMore(false)
        // Tapping the error view retries through refresh(), but the tap is ignored while the
        // layout is already refreshing or loading.
        progressL.showError(View.OnClickListener {
            if (!srl.state.isOpening) {
                baseUserInterface.refresh()
            }
        })
        if (isRefresh) {
            // Passing false marks the refresh or load-more as failed rather than successful.
            srl.finishRefresh(false)
        } else {
            srl.finishLoadMore(false)
        }
        srl.isEnabled = true
    }
}
