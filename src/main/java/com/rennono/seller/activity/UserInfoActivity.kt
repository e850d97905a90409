/*
 * Shows the seller's profile and shop details as a list, first with empty values and then filled
 * in from a PostShoDetail request. onCreate builds the placeholder rows and the list view, then
 * calls refresh, which runs post. post shows the loading state. On a successful reply it rebuilds
 * data, notifies the adapter and attaches the row click handler. On failure it shows an error view
 * whose retry calls refresh again.
 */
package com.rennono.seller.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.util.RecyclerViewUtil

import com.rennono.seller.R
import com.rennono.seller.adapter.SettingItemAdapter
import com.rennono.seller.bean.SettingItem
import com.rennono.seller.bean.ShopDetail
import com.rennono.seller.delegate.PostShoDetail
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : AppBaseActivity() {
    // Holds the touch listener taken from the most recent RecyclerViewUtil, so the next successful
    // load removes it from the list before a new one is set up.
    var simpleOnItemTouchListener: RecyclerView.SimpleOnItemTouchListener? = null

    private lateinit var settingItemAdapter: SettingItemAdapter
    private lateinit var data: ArrayList<SettingItem>
    lateinit var postShoDetail: PostShoDetail

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        mainTile.typeBack().set(R.string.user_info)
        postShoDetail = PostShoDetail(this, this, this)
        // Placeholder rows with empty values fill the screen until the request returns; the
        // argument-less SettingItem() entries are blank rows.
        data = arrayListOf<SettingItem>().apply {
            add(SettingItem())
            add(SettingItem(getString(R.string.name), ""))
            add(SettingItem(getString(R.string.gender), ""))
            add(SettingItem(getString(R.string.phone_number), ""))
            add(SettingItem(getString(R.string.product), ""))
            add(SettingItem(getString(R.string.merchants_name), ""))
            add(SettingItem())
            add(SettingItem(getString(R.string.merchants_address), ""))
            add(SettingItem(getString(R.string.merchants_withdrawal), "", R.mipmap.hk))
            add(SettingItem())
            add(SettingItem(getString(R.string.me_address), ""))

        }
        settingItemAdapter = SettingItemAdapter(this, data)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.rv).setAdapter(settingItemAdapter)
        findViewById<RecyclerView>(R.id.rv)?.apply {
            val divider: DividerItemDecoration = object :
                DividerItemDecoration(this@UserInfoActivity, DividerItemDecoration.VERTICAL) {}
            divider.run {
                setDrawable(ContextCompat.getDrawable(this@UserInfoActivity, R.drawable.divider_main)!!)
                this@apply.addItemDecoration(divider)
            }
        }
        refresh()
    }

    override fun refresh() {
        super.refresh()
        post()
    }

    fun post() {
        progressL.showLoading()
        postShoDetail.post(object : ResultCallBack<ShopDetail>() {
            override fun success(bean: ShopDetail) {
                // The content view is shown for any reply, even one whose code is not success; in
                // that case data and the adapter are left as they were.
                progressL.showContent()
                if (bean.code == Code.SUCCESS.code) {
                    val shopDetail = bean.data
                    if (shopDetail != null) {
                        // data is cleared and refilled rather than reassigned, so the same list
                        // object that was passed to settingItemAdapter in onCreate is reused.
                        data.clear()
                        data.add(SettingItem())
                        data.add(SettingItem(getString(R.string.name), shopDetail.userName))
                        // The sex label starts as a fallback; userSex 1 and 2 replace it with
                        // their own labels, and any other value keeps the fallback.
                        var sex = "暂无"
                        when (shopDetail.userSex) {
                            1 -> sex = "男";
                            2 -> sex = "女";

                        }
                        data.add(SettingItem(getString(R.string.gender), sex))
                        data.add(SettingItem(getString(R.string.phone_number), shopDetail.userMobile))
                        data.add(SettingItem())
                        data.add(SettingItem(getString(R.string.product), shopDetail.industry))
                        data.add(SettingItem(getString(R.string.merchants_name), shopDetail.shopName))
                        data.add(SettingItem(getString(R.string.merchants_address), shopDetail.shopAddress))
                        data.add(SettingItem(getString(R.string.merchants_withdrawal), shopDetail.moneyAccount, R.mipmap.hk))
                        data.add(SettingItem())
                        data.add(SettingItem(getString(R.string.me_address), shopDetail.userAddress))
                        // Row indexes after this rebuild: 0 blank, 1 name, 2 gender, 3 phone, 4
                        // blank, 5 product, 6 shop name, 7 shop address, 8 withdrawal account, 9
                        // blank, 10 user address.
                        simpleOnItemTouchListener?.let {
                            findViewById<RecyclerView>(R.id.rv).removeOnItemTouchListener(it)
                        }
                        // The click handler is attached only after a successful load that carries
                        // data, so rows cannot be tapped through this handler while the
                        // placeholders are showing.
                        RecyclerViewUtil(this@UserInfoActivity, findViewById(R.id.rv)).let {
                            simpleOnItemTouchListener = it.getmSimpleOnItemTouchListener()
                            it.setOnItemClickListener(object : RecyclerViewUtil.OnItemClickListener {
                                override fun onItemClick(position: Int, view: View?) {
                                    when (position) {
                                        // Index 8 is the withdrawal-account row, which opens
                                        // CashAccountActivity; taps on every other row are
                                        // ignored.
                                        8 -> startActivity(Intent(this@UserInfoActivity, CashAccountActivity::class.java))
                                    }
                                }
                            })
                        }
                    }
                    // This also runs when the reply has a success code but no data, and then the
                    // existing rows are simply redrawn unchanged.
                    settingItemAdapter.notifyDataSetChanged()

                }
            }

            override fun error(message: String) {
                // Retry goes through refresh, so the base class's refresh runs before the request
                // is sent again.
                progressL.showError { refresh() }
            }

        })
    }
}
