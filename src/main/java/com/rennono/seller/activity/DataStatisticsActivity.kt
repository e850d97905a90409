/*
 * Shows the seller's balance and a count. refresh puts the progress layout into loading and asks
 * CapitaLStatistics for the figures. An answer shows the content and, on SUCCESS, fills the two
 * texts. An error puts up a retry view whose tap runs refresh again.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.util.Common

import com.rennono.seller.R
import com.rennono.seller.bean.CapitalStatistics
import com.rennono.seller.delegate.CapitaLStatistics
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_data_statistics.*

/**数据统计界面*/
class DataStatisticsActivity : AppBaseActivity() {

    private lateinit var capitaLStatistics: CapitaLStatistics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_statistics)
        mainTile.typeBack().set(R.string.data_statistics)
        capitaLStatistics = CapitaLStatistics(this, this)
        refresh()
    }

    override fun refresh() {
        super.refresh()
        progressL.showLoading()
        capitaLStatistics.post(object : ResultCallBack<CapitalStatistics>() {
            override fun success(t: CapitalStatistics) {
                // Content is shown for any answer; when the code is not SUCCESS or data is null,
                // the texts keep what they held.
                progressL.showContent()
                if (t.code == Code.SUCCESS.code) {
                    t.data?.let {
                        // The balance is shown as a yuan sign followed by Common.moneyFormat's
                        // text.
                        balanceTV.text = "¥" + Common.moneyFormat(it.balance)
                        countTV.text = "${it.count}"
                    }
                }
            }

            override fun error(msg: String) {
                // The retry tap calls refresh, which shows loading again and repeats the request.
                progressL.showError(View.OnClickListener { refresh() })
            }
        })
    }
}
