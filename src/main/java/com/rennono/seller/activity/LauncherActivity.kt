/*
 * Waits two seconds and then opens the guide, the login screen or the main screen, based on stored
 * preferences. If IS_FIRST_USE is true, it saves the current version code and opens GuideActivity.
 * If it is false and the version code has changed, it sets IS_FIRST_USE to true again, saves the
 * code and opens the guide. If the code is unchanged, it opens LoginActivity with isLaunch or
 * MainActivity, depending on login state. The Back key is consumed, so it cannot close the splash
 * screen.
 */
package com.rennono.seller.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.util.Common

import com.rennono.seller.MainActivity
import com.rennono.seller.SharePreferKey
import com.rennono.user.myapplication.AppBaseActivity

class LauncherActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        isCanScrollFinish = false
        super.onCreate(savedInstanceState)
        Handler().postDelayed({
            var currentVersionCode: Int = Common.getVersionCode(this@LauncherActivity)
            // Defaulting to the current code means a missing value never counts as an upgrade:
            // with no stored value and a current code of 7, last is 7.
            var lastVersionCode: Int = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).getInt(SharePreferKey.LAST_VERSION_CODE.key, currentVersionCode)
            if (getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).getBoolean(SharePreferKey.IS_FIRST_USE.key, SharePreferKey.IS_FIRST_USE.defaultValue)) {
                val editor = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
                editor.putInt(SharePreferKey.LAST_VERSION_CODE.key, currentVersionCode)
                editor.apply()
                startActivity(Intent(this@LauncherActivity, GuideActivity::class.java))
            } else {
                // Example: stored 5 and current 6 reopens the guide, and GuideActivity clears the
                // flag again when it is left.
                if (currentVersionCode != lastVersionCode) {
                    val editor = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
                    editor.putBoolean(SharePreferKey.IS_FIRST_USE.key, true)
                    editor.putInt(SharePreferKey.LAST_VERSION_CODE.key, currentVersionCode)
                    editor.apply()
                    startActivity(Intent(this@LauncherActivity, GuideActivity::class.java))
                } else {
                    if (!UserManager.instance.isLogin) {
                        var it = Intent(this@LauncherActivity, LoginActivity::class.java)
                        it.putExtra("isLaunch", true)
                        startActivity(it)
                    } else {
                        startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    }
                }
            }

            // Runs after every branch, so the launcher is never left on the back stack.
            finish()
        }, 2000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Returning true marks Back as handled, so the delayed routing still runs.
            KeyEvent.KEYCODE_BACK -> return true
            else -> return super.onKeyDown(keyCode, event)
        }
    }

}
