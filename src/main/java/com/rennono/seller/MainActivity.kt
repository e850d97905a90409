/*
 * The seller's home screen shows the account balance, a three-column grid of six navigation
 * entries, and a settlement entry that takes a code typed in or scanned with the camera. onCreate
 * wires the click listeners, builds the grid and calls refresh, which loads capital statistics and
 * writes the balance into balanceTV. Every action except the contact line first checks
 * UserManager's login state and calls login() instead of acting when no one is logged in. post
 * sends a settlement code and, on success, runs refresh again so the balance follows. logoff puts
 * back the balance text that onCreate saved from the layout.
 */
package com.rennono.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.activity.MyCaptureActivity
import cn.calnelor.baselibrary.helper.ServerContact
import cn.calnelor.baselibrary.manager.HostTypeHelper
import cn.calnelor.baselibrary.manager.UpdateManager
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.permission.Permission
import cn.calnelor.baselibrary.permission.RequestPermissonListener
import cn.calnelor.baselibrary.util.RecyclerViewUtil

import com.rennono.seller.activity.DataStatisticsActivity
import com.rennono.seller.activity.GiftCertificateProductsActivity
import com.rennono.seller.activity.GoodsSubmittedActivity
import com.rennono.seller.activity.IWantToLeavingAMessageActivity
import com.rennono.seller.activity.SettingActivity
import com.rennono.seller.activity.TradingQueryActivity
import com.rennono.seller.activity.WithDrawalActivity
import com.rennono.seller.activity.WithdrawalLogActivity
import com.rennono.seller.adapter.MainNavigationRecyclerViewAdapter
import com.rennono.seller.bean.Base
import com.rennono.seller.bean.CapitalStatistics
import com.rennono.seller.bean.MainNavigation
import com.rennono.seller.delegate.CapitaLStatistics
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.FormBody
import okhttp3.Request

class MainActivity : AppBaseActivity(), View.OnClickListener, OnRefreshListener {
    /**
     * Pull-to-refresh on srl runs the same refresh used at startup; both of its callbacks end the
     * spinner.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.withdrawalTV -> {
                if (!UserManager.instance.isLogin) {
                    login()
                    return
                }
                startActivity(Intent(this, WithDrawalActivity::class.java))
            }
            R.id.mainRightCL -> {
                if (!UserManager.instance.isLogin) {
                    login()
                    return
                }
                startActivity(Intent(this, SettingActivity::class.java))
            }
            R.id.scanFL -> {
                if (!UserManager.instance.isLogin) {
                    login()
                    return
                }
                // Only success() opens the capture screen, and it uses requestCodeQR so that
                // onActivityResult can tell this result apart.
                doWithPermission(object : RequestPermissonListener {
                    override fun success() {
                        startActivityForResult(Intent(this@MainActivity, MyCaptureActivity::class.java), requestCodeQR)
                    }

                    override val whyRequestPermission: String get() {
                        return "扫描二维码"
                    }

                    override val activity: Activity? get() {
                        return this@MainActivity
                    }

                    // This permission request code (1025) is separate from requestCodeQR (1003),
                    // which is used for the activity result.
                    override val requestCode: Int get() {
                        return 1025
                    }

                    override val permission: Permission get() {
                        return Permission.CAMERA
                    }
                })
            }

            R.id.settlementB -> {
                if (!UserManager.instance.isLogin) {
                    login()
                    return
                }
                // An empty field sends nothing. TextUtils.isEmpty only catches length zero, so a
                // field holding only spaces is still posted.
                val code = settlementET.text.toString()
                if (!TextUtils.isEmpty(code)) {
                    post(code)
                }
            }

            R.id.contactTV -> ServerContact().openDialog(this)
        }
    }

    /**
     * This is matched in onActivityResult to pick out results from MyCaptureActivity.
     */
    private val requestCodeQR = 1003

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canScrollFinish = false
        setContentView(R.layout.activity_main)
        HostTypeHelper.bindHostContextView(contactTV)
        // The layout's own text is saved before refresh can overwrite it, so that logoff can
        // restore it.
        balanceTVInitText = balanceTV.text.toString()
        UpdateManager.instance.check(this, UrlConst.getVersion,R.mipmap.ic_launcher)
        contactTV.text = "咨询客服电话：4001234567"
        contactTV.setOnClickListener(this)
        mainRightCL.setOnClickListener(this)
        withdrawalTV.setOnClickListener(this)
        scanFL.setOnClickListener(this)
        settlementB.setOnClickListener(this)
        // The order of entries must match the positions in onItemClick below. For example, index 3
        // is the data statistics entry, and position 3 opens DataStatisticsActivity.
        data = ArrayList()
        data.add(MainNavigation(getString(R.string.trading_query), R.mipmap.sy_jycx))
        data.add(MainNavigation(getString(R.string.gift_certificate_products), R.mipmap.sy_ljcp))
        data.add(MainNavigation(getString(R.string.goods_submitted), R.mipmap.sy_sptj))
        data.add(MainNavigation(getString(R.string.data_statistics), R.mipmap.sy_sjtj))
        data.add(MainNavigation(getString(R.string.withdrawal_log), R.mipmap.sy_txrz))
        data.add(MainNavigation(getString(R.string.i_want_to_leave_a_message), R.mipmap.sy_wyly))
        adapter = MainNavigationRecyclerViewAdapter(this, data)
        // With 3 spans and six entries, the grid shows two rows of three.
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
        // Two decorations, one horizontal and one vertical, draw dividers between the cells in
        // both directions. The !! throws if a drawable cannot be loaded.
        rv?.let {
            val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main_navigation_width)!!)
            it.addItemDecoration(itemDecoration)
        }
        rv?.let {
            val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main_navigation)!!)
            it.addItemDecoration(itemDecoration)
        }
        // Every grid cell asks for login first. Positions with no matching branch do nothing.
        RecyclerViewUtil(this, rv).setOnItemClickListener(object : RecyclerViewUtil.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                if (!UserManager.instance.isLogin) {
                    login()
                    return
                }
                when (position) {
                    0 -> {
                        startActivity(Intent(this@MainActivity, TradingQueryActivity::class.java))
                    }
                    1 -> startActivity(Intent(this@MainActivity, GiftCertificateProductsActivity::class.java))
                    2 -> {
                        startActivity(Intent(this@MainActivity, GoodsSubmittedActivity::class.java))
                    }
                    3 -> startActivity(Intent(this@MainActivity, DataStatisticsActivity::class.java))
                    4 -> startActivity(Intent(this@MainActivity, WithdrawalLogActivity::class.java))
                    5 -> startActivity(Intent(this@MainActivity, IWantToLeavingAMessageActivity::class.java))
                }
            }
        })
        // This must be assigned before the refresh() call below, because reading an unset lateinit
        // property throws.
        capitaLStatistics = CapitaLStatistics(this, this)
        srl.setOnRefreshListener(this)
        refresh()
    }

    /**
     * The base class's refresh runs first. Then the capital statistics request fills in the
     * balance.
     */
    override fun refresh() {
        super.refresh()
        capitaLStatistics.post(object : ResultCallBack<CapitalStatistics>() {
            override fun success(t: CapitalStatistics) {
                srl.finishRefresh()
                // The balance changes only when the response code is the success code and data is
                // non-null. A balance of 12.5 shows as "¥12.5". Any other response leaves the old
                // text but still stops the spinner.
                if (t.code == Code.SUCCESS.code) {
                    val data = t.data
                    if (data != null) {
                        balanceTV.text = "¥${data.balance}"
                    }
                }
            }

            override fun error(msg: String) {
                // Passing false marks the pull-to-refresh as failed rather than finished.
                srl.finishRefresh(false)
                OkHttpUtil.errorToast(msg, this@MainActivity)
            }
        })
    }

    /**
     * This restores the saved layout text, so a logged-out screen does not keep showing the
     * previous user's balance.
     */
    override fun logoff() {
        super.logoff()
        balanceTV.text = balanceTVInitText
    }

    /**
     * Both the settle button and a scan result end here. The code goes as the form field "code",
     * with the user's token as a header, and the request is tagged with this activity.
     */
    fun post(code: String) {
        val body = FormBody.Builder().add("code", code).build()
        val request = Request.Builder()
                .url(UrlConst.capital_settlement)
                .tag(this)
                .addHeader("token", UserManager.instance.token)
                .post(body)
                .build()
        OkHttpUtil.post(this, request, object : ResultCallBack<Base>() {
            override fun success(t: Base) {
                // On the success code, a toast is shown and the balance is reloaded. Any other
                // code from the server shows nothing.
                if (t.code == Code.SUCCESS.code) {
                    toast(getString(R.string.settle_accounts_success))
                    refresh()
                }
            }

            override fun error(msg: String) {
                OkHttpUtil.errorToast(msg, this@MainActivity)
            }
        })
    }

    private lateinit var adapter: MainNavigationRecyclerViewAdapter
    private lateinit var data: ArrayList<MainNavigation>
    /**
     * This is set once in onCreate from balanceTV and read back in logoff.
     */
    lateinit var balanceTVInitText: String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scanned code goes through the same settlement request as a typed one. The scan button,
        // like the settle button, asks for login first.
        if (requestCode == this.requestCodeQR) {
            if (data != null) {
                // A missing intent or missing extras ends handling silently. A result_type of 1
                // carries the scanned text under result_string.
                val bundle = data.extras ?: return
                if (bundle.getInt("result_type") == 1) {
                    //扫描二维码/条形码成功
                    val result = bundle.getString("result_string")!!
                    post(result)
                } else if (bundle.getInt("result_type") == 2) {
                }
            }
        }
    }

    /**
     * This is created in onCreate and used by refresh for every balance load.
     */
    lateinit var capitaLStatistics: CapitaLStatistics
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the app to the home screen instead of closing this activity
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            // Returning true consumes the back key, so the default handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)

    }
}
