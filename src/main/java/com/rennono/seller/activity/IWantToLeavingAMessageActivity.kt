/*
 * Lets the seller post a message with a title and content to UrlConst.shop_leavewords_add.
 * onCreate sets a back-style title bar and sends meButtomB clicks to onClick. onClick checks both
 * fields, builds a form POST with the user's token header and sends it through OkHttpUtil while a
 * loading dialog is shown. Both callbacks close the dialog. A success code shows a toast and
 * closes the screen, and an error message goes to OkHttpUtil.errorToast.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.RegexUtils

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.bean.Base
import com.rennono.seller.thirdParty.bbs.util.InputMethodUtils
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import kotlinx.android.synthetic.main.activity_iwant_to_leaving_amessage.*

import okhttp3.FormBody
import okhttp3.Request

/**我有话要留言界面*/
class IWantToLeavingAMessageActivity : AppBaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.meButtomB -> {
                var title: String = titleET.text.toString()
                var content: String = contentET.text.toString()
                // The title is checked first, so if both fields are empty only the title hint is
                // shown.
                if (RegexUtils.isEmpty(title)) {
                    toast(getString(R.string.hint_please_input_leave_message_title))
                    return
                }
                if (RegexUtils.isEmpty(content)) {
                    toast(getString(R.string.hint_please_input_leave_message_content))
                    return
                }
                val body = FormBody.Builder()
                        .add("title", title)
                        .add("content", content)
                        .build()
                // The token is sent as a header named token, and the two fields go in the form
                // body.
                val request = Request.Builder()
                        .addHeader("token", UserManager.instance.token)
                        .url(UrlConst.shop_leavewords_add)
                        .tag(this)
                        .post(body)
                        .build()
                showLoadingDialog(false)
                OkHttpUtil.post(this, request, object : ResultCallBack<Base>() {
                    override fun success(t: Base) {
                        dismissLoadingDialog()
                        // Any other code only closes the dialog, with no message, and the screen
                        // stays open so the user can send again.
                        if (t.code == Code.SUCCESS.code) {
                            toast(getString(R.string.hint_leave_message_success))
                            finish()
                        }
                    }

                    override fun error(msg: String) {
                        dismissLoadingDialog()
                        OkHttpUtil.errorToast(msg, this@IWantToLeavingAMessageActivity)
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iwant_to_leaving_amessage)
        mainTile.typeBack().set(R.string.i_want_to_leave_a_message)
        meButtomB.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Hides the keyboard while the activity is still valid, before the base class tears it
        // down.
        InputMethodUtils.hiddenSoftKeyboard(this)
        super.onDestroy()
    }
}
