/*
 * Base activity whose login() opens LoginActivity and which lazily builds one MainTitleManager per
 * activity through mainTile.
 */
package com.rennono.user.myapplication

import android.content.Intent
import android.os.Bundle

import com.rennono.seller.MainTitleManager
import com.rennono.seller.activity.LoginActivity

open class AppBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private var mainTitleManager: MainTitleManager? = null
    private var isLoginShow = false

    override fun login() {
        startActivity(Intent(this,LoginActivity::class.java))
    }

    /**
     * The manager is created on first read and then reused for this activity.
     */
    val mainTile: MainTitleManager get() {
        if (mainTitleManager == null) {
            mainTitleManager = MainTitleManager(this)
        }
        return mainTitleManager!!
    }


}
