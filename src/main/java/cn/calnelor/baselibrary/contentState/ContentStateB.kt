/*
 * Runs the same callback sequence as ContentState, with two differences. onBeginRefresh always
 * shows the loading view when the layout is idle, since it has no showLoading option. Neither the
 * success nor the error callbacks change whether load-more is enabled.
 */
package cn.calnelor.baselibrary.contentState

import android.view.View

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.progressactivity.ProgressLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout

interface ContentStateB {

    fun onBeginRefresh(srl: SmartRefreshLayout, progressL: ProgressLayout) {
        srl.setNoMoreData(false)
        // If the layout is already refreshing or loading, the full-page loading view is skipped
        // and pulling stays enabled.
        if (!srl.state.isOpening) {
            progressL.showLoading()
            srl.isEnabled = false
        }
    }

    fun onBeginLoadmore(srl: SmartRefreshLayout, progressL: ProgressLayout) {}

    fun onPostSuccessBeforeDataHandle(srl: SmartRefreshLayout, progressL: ProgressLayout, isRefresh: Boolean) {
        if (isRefresh) {
            srl.finishRefresh()
        } else {
            srl.finishLoadMore()
        }
    }

    fun onPostSuccessAfterDataHandle(srl: SmartRefreshLayout, progressL: ProgressLayout, dataIsEmpty: Boolean) {
        if (dataIsEmpty) {
            progressL.showEmpty()
        } else {
            progressL.showContent()
        }
        srl.isEnabled = true
    }

    fun onPostError(srl: SmartRefreshLayout, progressL: ProgressLayout, isRefresh: Boolean, baseUserInterface: BaseUserInterface) {
        // A retry from the error view is dropped while a refresh or load-more is still running, so
        // it cannot start a second request.
        progressL.showError(View.OnClickListener {
            if (!srl.state.isOpening) {
                baseUserInterface.refresh()
            }
        })
        if (isRefresh) {
            srl.finishRefresh(false)
        } else {
            srl.finishLoadMore(false)
        }
        // Pulling is enabled again after an error, so the user can also retry by pulling.
        srl.isEnabled = true
    }
}
