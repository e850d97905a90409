/*
 * Signs a seller in with a mobile number and password. The inputs are checked locally, the number
 * is written to the shared preferences, and the password is written too when the box is ticked. A
 * form POST then goes to the login URL. On a success code the returned token goes to UserManager
 * and the screen closes; when opened with the isLaunch extra it first registers a one-shot
 * listener that opens MainActivity. onCreate restores the saved number, the checkbox state and any
 * remembered password.
 */
package com.rennono.seller.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.manager.LoginListener
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.AndroidBug5497Workaround
import cn.calnelor.baselibrary.util.RegexUtils

import com.rennono.seller.MainActivity
import com.rennono.seller.R
import com.rennono.seller.SharePreferKey
import com.rennono.seller.UrlConst
import com.rennono.seller.bean.Mobilelogin
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.LLog
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.FormBody
import okhttp3.Request

class LoginActivity : AppBaseActivity(), View.OnClickListener {

    companion object {
        val TAG = "LoginActivity"
    }

    override fun onClick(v: View?) {
        // Only the loginB id is handled; clicks from any other view do nothing.
        when (v?.id) {
            R.id.loginB -> {
                val account = accountET.text.toString()
                if (!RegexUtils.checkMobile(account)) {
                    toast(getString(R.string.hint_phone_error))
                    return
                }
                val password = passwordET.text.toString()
                // Length is measured after trimming, so 6 to 20 characters inclusive pass: "12345"
                // (5) and "  abcde  " (5 after trim) are rejected, yet the untrimmed text is what
                // gets saved and sent.
                if (RegexUtils.isEmpty(password) || password.trim().length < 6 || password.trim().length > 20) {
                    toast(getString(R.string.hint_password_error_b))
                    return
                }
                //设置密码保存状态
                if (rememberPasswordCB.isChecked) {
                    // Preferences are written before the request, so they change even if the login
                    // later fails.
                    val edit = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
                    edit.putString(SharePreferKey.USER_MOBILE.key, account)
                    edit.putString(SharePreferKey.USER_PASSWORD.key, password)
                    edit.apply()
                } else {
                    // The number is still stored, but the password is blanked, so onCreate has
                    // nothing to restore even if the box is ticked again later.
                    val edit = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
                    edit.putString(SharePreferKey.USER_MOBILE.key, account)
                    edit.putString(SharePreferKey.USER_PASSWORD.key, "")
                    edit.apply()
                }
                val formBody = FormBody.Builder().add("mobile", account).add("password", password).build()
                val request = Request.Builder()
                    .url(UrlConst.mobilelogin)
                    .tag(this)
                    .post(formBody)
                    .build()
                showLoadingDialog(false)
                // Even on success the code field is checked; any other code only dismisses the
                // dialog, leaving the screen open with no message.
                OkHttpUtil.post(this, request, object : ResultCallBack<Mobilelogin>() {
                    override fun success(t: Mobilelogin) {
                        dismissLoadingDialog()
                        if (t.code == Code.SUCCESS.code) {
                            // The listener is added before UserManager.login so it is already
                            // registered for a loginSuccess raised by that call; without the extra
                            // no listener is added and finish just returns to the previous screen.
                            if (intent.getBooleanExtra("isLaunch", false)) {
                                UserManager.instance.addLoginListener(
                                    object : LoginListener {
                                        override fun loginSuccess() {
                                            LLog.d(TAG, "loginSuccess()")
                                            // Removing itself keeps the listener one-shot, so a
                                            // later login does not start MainActivity again;
                                            // logoff removes it as well.
                                            UserManager.instance.removeLoginListener(this)
                                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                            startActivity(intent)
                                        }

                                        override fun logoff() {
                                            super.logoff()
                                            UserManager.instance.removeLoginListener(this)
                                        }
                                    }
                                )
                            }
                            UserManager.instance.login(t.data.token)
                            // Runs on every success code, with or without the isLaunch extra.
                            finish()
                        }
                    }

                    override fun error(msg: String) {
                        dismissLoadingDialog()
                        OkHttpUtil.errorToast(msg, this@LoginActivity)
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        AndroidBug5497Workaround.assistActivity(this)

        //账号文字框变化
        accountET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the account field also clears the password, so a restored password
                // never sits beside an empty number.
                if (s?.length == 0) {
                    passwordET.setText(null)
                }
            }

        })

        val sharedPreferences = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE)
        //设置密码保存
        rememberPasswordCB.isChecked = sharedPreferences.getBoolean(SharePreferKey.REMEMBER_PASSWORD.key, SharePreferKey.REMEMBER_PASSWORD.defaultValue)

        //设置录入记录
        val mobile = sharedPreferences.getString(SharePreferKey.USER_MOBILE.key, SharePreferKey.USER_MOBILE.defaultValue)
        accountET.setText(mobile)
        // The number is always restored, but the password is restored only when the restored box
        // is ticked.
        if (rememberPasswordCB.isChecked) {
            val password = sharedPreferences.getString(SharePreferKey.USER_PASSWORD.key, SharePreferKey.USER_PASSWORD.defaultValue)
            passwordET.setText(password)
        }

        //密码保存状态
        rememberPasswordCB.setOnCheckedChangeListener { buttonView, isChecked ->
            val edit = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
            // This listener is attached after the restored state was set, so restoring writes
            // nothing back; each later toggle is saved at once.
            edit.putBoolean(SharePreferKey.REMEMBER_PASSWORD.key, isChecked)
            edit.apply()
        }

        loginB.setOnClickListener(this)
    }
}
