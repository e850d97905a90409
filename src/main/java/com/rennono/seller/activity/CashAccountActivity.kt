/*
 * Shows the shop's withdrawal accounts in a list. onCreate fills the list with placeholder rows
 * and then calls refresh, which calls post to fetch the real accounts. post rebuilds the shared
 * data list in place from the response and notifies settingItemAdapter. A loading, content or
 * error state is shown on progressL around the request.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.util.RecyclerViewUtil

import com.rennono.seller.R
import com.rennono.seller.adapter.SettingItemAdapter
import com.rennono.seller.bean.SettingItem
import com.rennono.seller.bean.ShopMoneyaccountList
import com.rennono.seller.delegate.PostShopMoneyaccountList
import com.rennono.seller.progressactivity.ProgressFrameLayout
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_cash_account.*

class CashAccountActivity : AppBaseActivity() {

    // Row list for the adapter, with a blank first row and then one row per account; it is filled
    // in onCreate and rewritten by post.
    private lateinit var data: ArrayList<SettingItem>
    private lateinit var settingItemAdapter: SettingItemAdapter
    var simpleOnItemTouchListener: RecyclerView.SimpleOnItemTouchListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_account)
        mainTile.typeBack().set(R.string.cash_account)

        // Placeholder rows with empty values are visible until the request succeeds, and they stay
        // if the response code is not SUCCESS.
        data = ArrayList()
        data.add(SettingItem())
        data.add(SettingItem(getString(R.string.wx), "", R.mipmap.mr))
        data.add(SettingItem(getString(R.string.alipay), ""))
        data.add(SettingItem(getString(R.string.bank_card), ""))



        settingItemAdapter = SettingItemAdapter(this,data)


        val linearLayoutManager = LinearLayoutManager(this)

        rv.layoutManager = linearLayoutManager
        rv.adapter = settingItemAdapter
        rv?.let {
            val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_main)
            // The !! throws if the divider drawable cannot be loaded.
            dividerItemDecoration.setDrawable(dividerDrawable!!)

            it.addItemDecoration(dividerItemDecoration)
        }

        RecyclerViewUtil(this, rv).setOnItemClickListener(object : RecyclerViewUtil.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
            }
        })
        // Must run after settingItemAdapter is assigned, because post's callback calls
        // notifyDataSetChanged on it.
        refresh()
    }

    override fun refresh() {
        super.refresh()
        post()
    }


    fun post() {
        progressL.showLoading()

        PostShopMoneyaccountList(this).post(object : ResultCallBack<ShopMoneyaccountList>() {
            override fun success(t: ShopMoneyaccountList) {
                progressL.showContent()
                // A non-success code leaves the current rows and the content view as they are.
                if (t.code == Code.SUCCESS.code) {
                    data.clear()
                    val bean = t.data
                    // A null payload leaves the list completely empty, without even the blank
                    // first row.
                    if (bean != null) {
                        data.add(SettingItem())
                        // Only accounts with non-empty values get a row, in the order alipay,
                        // WeChat, bank. For example, a payload with only bank set gives two rows:
                        // the blank row and the bank row.
                        if (!TextUtils.isEmpty(bean?.alipay)) {
                            data.add(SettingItem(getString(R.string.alipay), bean?.alipay, R.mipmap.mr))
                        }
                        if (!TextUtils.isEmpty(bean?.wechart)) {
                            data.add(SettingItem(getString(R.string.wx), bean?.wechart))
                        }
                        if (!TextUtils.isEmpty(bean?.bank)) {
                            data.add(SettingItem(getString(R.string.bank_card), bean?.bank))
                        }
                    }
                    settingItemAdapter.notifyDataSetChanged()
                }
            }

            override fun error(msg: String) {
                // The retry goes through refresh, so it shows loading again and repeats the whole
                // request.
                progressL.showError(View.OnClickListener { refresh() })
            }
        })
    }
}
