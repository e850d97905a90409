/*
 * Shows a paged list of withdrawal records with pull-to-refresh and load-more. onCreate gives the
 * adapter a shared data list and starts the first load. post asks the delegate for the current
 * page. On success, a refresh clears the list, a non-empty page is appended and advances the page,
 * and an empty page ends load-more. The adapter is notified after each reply, and errors go to
 * onPostError with the refresh flag.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.contentState.ContentState

import com.rennono.seller.R
import com.rennono.seller.adapter.WithdrawalLog
import com.rennono.seller.bean.CapitalWithdrawalsList as CapitalWithdrawalsListBean
import com.rennono.seller.delegate.CapitalWithdrawalsList
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_withdrawal_log.*

class WithdrawalLogActivity : AppBaseActivity(),
        OnRefreshListener,
        OnLoadMoreListener, ContentState {

    lateinit var capitalWithdrawalsList: CapitalWithdrawalsList
    // Next page to request. After pages 1 and 2 load, load-more asks for page 3.
    var page = 1
    // This list is the same one given to the adapter, so it is changed in place and never
    // replaced.
    private lateinit var data: ArrayList<CapitalWithdrawalsListBean.DataBean>
    private lateinit var adapter: WithdrawalLog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_log)
        mainTile.typeBack().set(R.string.withdrawal_log)

        data = ArrayList()
        capitalWithdrawalsList = CapitalWithdrawalsList(this,this)
        adapter = WithdrawalLog(this,data)

        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv?.let {
            val drawable = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            drawable.setDrawable( ContextCompat.getDrawable(this,R.drawable.divider_main_c)!!)
            it.addItemDecoration(drawable)
        }
        srl.setOnLoadMoreListener(this)
        srl.setOnRefreshListener(this)
        refresh()
    }
    override fun refresh() {
       super.refresh()
        post(true)
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        post(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()

    }

    // With isRefresh true the request restarts at page 1; with false it asks for the current page
    // and appends the result.
    fun post(isRefresh: Boolean){
        if(isRefresh){
            page = 1
            onBeginRefresh(srl,progressL)
        }
        capitalWithdrawalsList.post(page, object:ResultCallBack<CapitalWithdrawalsListBean>() {
            override fun success(t: CapitalWithdrawalsListBean) {
                // The list is cleared only when the reply arrives, so old rows stay visible until
                // then.
                if(isRefresh){
                   data.clear()
                }
                onPostSuccessBeforeDataHandle(srl,progressL,isRefresh)
                if(t.code == Code.SUCCESS.code){
                    t.data?.let {
                        if(it.isEmpty()){
                            // An empty page leaves page unchanged, so a later load-more would ask
                            // for the same page again.
                            srl.finishLoadMoreWithNoMoreData()
                        }else{
                        data.addAll(it)
                        page++}
                    }
                }
                // Emptiness is checked after appending, so a refresh that returns nothing reports
                // an empty list.
                onPostSuccessAfterDataHandle(srl,progressL,data.isEmpty())
                adapter.notifyDataSetChanged()

            }

            override fun error(msg: String) {
                onPostError(srl,progressL,isRefresh,this@WithdrawalLogActivity)
            }
        })
    }
}
