/*
 * Shows the settings screen: a one-column list with a blank leading row and four entries that each
 * open another screen when tapped, plus a bottom text view that works as either a log-off or a
 * log-in button. The rows live in data and are drawn by SettingItemAdapter, while taps are routed
 * by row index through RecyclerViewUtil. The button's label and click action are set from
 * UserManager's login state in onCreate, and the logoff and loginSuccess overrides swap them
 * again, each time pairing a label with its matching action.
 */
package com.rennono.seller.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.util.RecyclerViewUtil

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.activity.webView.WebViewActivity
import com.rennono.seller.adapter.SettingItemAdapter
import com.rennono.seller.bean.SettingItem
import com.rennono.seller.thirdParty.bbs.ui.MyBBSActivity
import com.rennono.user.myapplication.AppBaseActivity

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppBaseActivity(), View.OnClickListener {

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        mainTile.typeBack().set(R.string.setting)
        // The first row is an empty SettingItem, so the clickable entries start at index 1, and
        // the position checks in the click handler below depend on this order.
        data = arrayListOf()
        data.add(SettingItem())
        data.add(SettingItem(getString(R.string.user_info)))
        data.add(SettingItem(getString(R.string.change_password)))
        data.add(SettingItem(getString(R.string.me_message)))
        data.add(SettingItem(getString(R.string.about_us)))
        settingItemAdapter = SettingItemAdapter(this, data)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.rv).setAdapter(settingItemAdapter)
        findViewById<RecyclerView>(R.id.rv)?.apply {
            val divider: DividerItemDecoration =
                DividerItemDecoration(this@SettingActivity, DividerItemDecoration.VERTICAL)
            divider.run {
                // The !! makes onCreate throw if the divider drawable cannot be loaded.
                setDrawable(ContextCompat.getDrawable(this@SettingActivity, R.drawable.divider_main)!!)
                this@apply.addItemDecoration(divider)
            }
        }
        RecyclerViewUtil(this, findViewById(R.id.rv)).setOnItemClickListener(object : RecyclerViewUtil.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // Positions match the indexes in data: 0 is the blank row and does nothing, while
                // 1 to 4 open user info, change password, the message screen and the about page.
                when (position) {
                    1 -> startActivity(Intent(this@SettingActivity, UserInfoActivity::class.java))
                    2 -> startActivity(Intent(this@SettingActivity, ChangePasswordActivity::class.java))
                    3 -> startActivity(Intent(this@SettingActivity, MyBBSActivity::class.java))
                    4 -> {
                        startActivity(Intent(this@SettingActivity, WebViewActivity::class.java).apply {
                            // The about page takes its title from the tapped row's left text, so
                            // changing that string also changes the page title.
                            putExtra("title", this@SettingActivity.data[position].leftText)
                            putExtra("url", UrlConst.html_about_us)
                        })
                    }
                }
            }

        })

        // Label and listener are set together here, and logoff and loginSuccess repeat the same
        // pairs when the state changes while this screen is open.
        if (UserManager.instance.isLogin) {
            logOffTV.setText(getString(R.string.log_off))
            logOffTV.setOnClickListener {
                doLogoff()
            }
        } else {
            logOffTV.setText(getString(R.string.log_in))
            logOffTV.setOnClickListener {
                login()
            }
        }
    }

    //注销
    @SuppressLint("WrongConstant")
    private fun doLogoff() {
        // Nothing changes until the user confirms; cancel passes a null listener, so it only
        // closes the dialog.
        AlertDialog.Builder(this).setTitle(getString(R.string.logoff))
                .setMessage(getString(R.string.logoff_hint))
                .setPositiveButton(resources.getString(R.string.ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // After logging off, the log-in flow is started and this screen is
                                // closed, so it does not stay open with the log-off button still
                                // showing.
                                UserManager.instance.logOff()
                                login()
                                finish()
                            }
                        }).setNegativeButton(resources.getString(R.string.cancel), null).create().show()
    }

    override fun logoff() {
        super.logoff()
        logOffTV.setText(getString(R.string.log_in))
        logOffTV.setOnClickListener {
            login()
        }
        // Firing the new listener right away means a log-off reported through this override leads
        // straight into login().
        logOffTV.callOnClick()
    }

    override fun loginSuccess() {
        super.loginSuccess()
        logOffTV.setText(getString(R.string.log_off))
        logOffTV.setOnClickListener {
            doLogoff()
        }
    }

    private lateinit var settingItemAdapter: SettingItemAdapter
    private lateinit var data: ArrayList<SettingItem>

    override fun onClick(v: View?) {
        when (v?.getId()) {

        }
    }
}
