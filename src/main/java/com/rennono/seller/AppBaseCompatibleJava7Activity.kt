/*
 * Declares an open base activity that combines AppBaseActivity with the ContentState interface. It
 * overrides each of the six refresh, load-more and post-result callbacks, and every override
 * passes its arguments unchanged to the super implementation.
 */
package com.rennono.seller

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.contentState.ContentState
import cn.calnelor.baselibrary.progressactivity.ProgressLayout

import com.rennono.user.myapplication.AppBaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Because the class is open, subclasses can override these callbacks again; none of the overrides
 * here adds behaviour beyond the super call.
 */
open class AppBaseCompatibleJava7Activity : AppBaseActivity(), ContentState {

    override fun onBeginRefresh(srl: SmartRefreshLayout, progressL: ProgressLayout, isAppendList: Boolean) {
        super.onBeginRefresh(srl, progressL, isAppendList)
    }

    override fun onBeginRefresh(srl: SmartRefreshLayout, progressL: ProgressLayout) {
        super.onBeginRefresh(srl, progressL)
    }

    override fun onBeginLoadmore(srl: SmartRefreshLayout, progressL: ProgressLayout) {
        super.onBeginLoadmore(srl, progressL)
    }

    override fun onPostSuccessAfterDataHandle(srl: SmartRefreshLayout, progressL: ProgressLayout, isLoadMore: Boolean) {
        super.onPostSuccessAfterDataHandle(srl, progressL, isLoadMore)
    }

    override fun onPostSuccessBeforeDataHandle(srl: SmartRefreshLayout, progressL: ProgressLayout, isLoadMore: Boolean) {
        super.onPostSuccessBeforeDataHandle(srl, progressL, isLoadMore)
    }

    override fun onPostError(srl: SmartRefreshLayout, progressL: ProgressLayout, isLoadMore: Boolean, baseUserInterface: BaseUserInterface) {
        super.onPostError(srl, progressL, isLoadMore, baseUserInterface)
    }
}
