/*
 * Lets a shop reset its password with a mobile number, an SMS code and a new password. On opening,
 * refresh loads the shop details so the phone field is filled in. The code button sends a code
 * through authCodeManager. The submit button checks all three fields and posts them with the
 * user's token to UrlConst.shop_pwd_update. postShoDetail and authCodeManager are set up in
 * onCreate before refresh runs, and authCodeManager is destroyed in onDestroy.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.RegexUtils

import com.rennono.seller.AuthCodeManager
import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.bean.Base
import com.rennono.seller.bean.ShopDetail
import com.rennono.seller.delegate.PostShoDetail
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_change_password.*

import okhttp3.FormBody
import okhttp3.Request

class ChangePasswordActivity : AppBaseActivity(), View.OnClickListener {

    private lateinit var authCodeManager: AuthCodeManager
    override fun onClick(v: View?) {
        when (v?.id) {
            // The return statements inside these run blocks leave onClick itself, because run is
            // inline.
            R.id.getAuthCodeTV -> run {
                val phone = phoneET.text.toString()
                if (!RegexUtils.checkMobile(phone)) {
                    toast(getString(R.string.hint_phone_error))
                    return
                }
                // The phone is only checked for format. The updatePwd type is passed so that the
                // manager requests a code for a password change.
                authCodeManager.post(phone, AuthCodeManager.Type.updatePwd)
            }
            R.id.loginBn -> run {
                val phone = phoneET.text.toString()
                if (!RegexUtils.checkMobile(phone)) {
                    toast(getString(R.string.hint_phone_error))
                    return
                }
                val authCode = authCodeET.text.toString()
                // The fields are checked in order: phone, code, password. Only the first invalid
                // field is reported, and nothing is sent.
                if (!RegexUtils.checkAuthCode(authCode)) {
                    toast(getString(R.string.hint_authcode_error))
                    return
                }
                val newPassword = newPasswordET.text.toString()
                if (!RegexUtils.checkPassword(newPassword)) {
                    toast(getString(R.string.hint_password_error))
                    return

                }

                // The form keys mobile, verifyCode and newPwd are the parameter names this request
                // sends to the endpoint.
                val formBody = FormBody.Builder().add("mobile", phone)
                        .add("verifyCode", authCode)
                        .add("newPwd", newPassword)
                        .build()


                val build = Request.Builder()
                        .url(UrlConst.shop_pwd_update)
                        .addHeader("token", UserManager.instance.token)
                        .tag(this)
                        .post(formBody)
                        .build()

                showLoadingDialog(false)
                OkHttpUtil.post(this, build, object : ResultCallBack<Base>() {
                    override fun success(t: Base) {
                        dismissLoadingDialog()
                        // Only a SUCCESS code shows the confirmation and closes the screen. Any
                        // other code just hides the dialog and shows no message.
                        if (t.code == Code.SUCCESS.code) {
                            toast(getString(R.string.hint_change_password_success))
                            finish()
                        }
                    }

                    override fun error(msg: String) {
                        dismissLoadingDialog()
                        OkHttpUtil.errorToast(msg, this@ChangePasswordActivity)

                    }
                });

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        mainTile.typeBack().set(R.string.change_password)

        authCodeManager = AuthCodeManager(this, getAuthCodeTV, this, this)
        // This must be assigned before refresh below, which reads this lateinit field.
        postShoDetail = PostShoDetail(this, this, this)

        getAuthCodeTV.setOnClickListener(this)
        loginBn.setOnClickListener(this)

        refresh()
    }

    override fun refresh() {
        super.refresh()
        showLoadingDialog(true)
        postShoDetail.post(object : ResultCallBack<ShopDetail>() {
            override fun success(t: ShopDetail) {
                dismissLoadingDialog()
                if (t.code == Code.SUCCESS.code) {
                    val bean = t.data
                    if (bean != null) {
                        // The field is filled from the stored account mobile, and focus moves to
                        // the code field because that is the next input.
                        phoneET.setText(bean.userMobile)
                        authCodeET.requestFocus()
                    }
                }
            }

            override fun error(msg: String) {
                // A failed load only hides the dialog. The phone field stays editable, so the user
                // can type the number.
                dismissLoadingDialog()
            }

        })
    }

    override fun onDestroy() {
        // This is called before super.onDestroy, so the manager is released while the activity
        // still exists.
        authCodeManager.destory()
        super.onDestroy()
    }

    lateinit var postShoDetail: PostShoDetail
}
