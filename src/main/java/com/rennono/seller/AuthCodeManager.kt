/*
 * Requests an SMS verification code for a mobile number and turns the given TextView into a
 * countdown button while the code is valid. post() shows a loading dialog, resets the count and
 * sends a form request tagged with the context, and its callbacks post message codes to a Handler
 * built on this object. handleMessage toasts on success, starts a Timer whose ticks lower
 * currentTime and post updates, and restores the label and clickability on error or when the count
 * runs down. destory() cancels the tagged request, the timer and all pending messages.
 */
package com.rennono.seller

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.TextView

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.LoadingDialogHelper
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil

import com.rennono.seller.bean.Sendsms
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import java.util.Timer
import java.util.TimerTask

import okhttp3.FormBody
import okhttp3.Request

/***
 *@功能:验证码管理类
 */
class AuthCodeManager(val context: Context,
                      val tv: TextView,
                      val baseUserInterface: BaseUserInterface,
                      val loadingDialogHelper: LoadingDialogHelper) : Handler.Callback {
    var timer: Timer? = null
    /**
     * These are the handler's message codes: post's callbacks send sendSuccess or error, and the
     * timer sends updateTime.
     */
    val sendSuccess = 1000
    val error = 1004
    val updateTime = 1003
    /**
     * The label is captured at construction so it can be restored after an error or a finished
     * countdown.
     */
    val initText = tv.text

    lateinit var handler: Handler

    init {
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // updates sent from the Timer thread are handled there.
        handler = Handler(this)
    }

    override fun handleMessage(msg: Message?): Boolean {
        val what = msg?.what
        when (what) {
            sendSuccess -> {
                baseUserInterface.toast(context.getString(R.string.hint_authcode_send_success))
                tv.isClickable = false
                // Any earlier timer is cancelled before a new one is made, so two countdowns never
                // tick the same counter.
                timer = if (timer == null) {
                    Timer()
                } else {
                    timer?.cancel()
                    timer = null
                    Timer()
                }
                // Ticks every second after a one-second delay. With maxTime 60, the first tick
                // shows "59S" and the 59th tick, at 1, ends the countdown.
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // The count stops falling at 1, so ticks that arrive before the cancel
                        // keep sending 1 instead of 0 or less.
                        if (currentTime > 1) {
                            currentTime--
                        }
                        handler.sendEmptyMessage(updateTime)
                    }
                }, 1000, 1000)
            }
            error -> {
                tv.text = initText
                tv.isClickable = true
            }
            updateTime -> {//倒计时
                // At 1 the label and clickability come back, and the timer stops so that it
                // cannot tick into the next request's count.
                if (currentTime == 1) {
                    timer?.cancel()
                    tv.text = initText
                    tv.isClickable = true
                } else {
                    tv.text = "${currentTime}S"
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false
    }

    fun destory() {
        loadingDialogHelper.dismissLoadingDialog()
        OkHttpUtil.cancle(context)
        timer?.apply {
            cancel()
        }
        timer = null
        handler.removeCallbacksAndMessages(null)
    }

    val maxTime = 60
    var currentTime = maxTime
    fun post(mobile: String, type: Type) {
        loadingDialogHelper.showLoadingDialog(false)
        // The count is reset before the request, so a new countdown starts at 60 even if the
        // previous one was cut short.
        currentTime = maxTime
        val requestBody = FormBody.Builder()
                .add("mobile", mobile)
                .add("position", type.typeStr)
                .build()
        val request = Request.Builder()
                .url(UrlConst.sendsms)
                .addHeader("token", UserManager.instance.token)
                .tag(context)
                .post(requestBody)
                .build()
        OkHttpUtil.post(context, request, object : ResultCallBack<Sendsms>() {
            override fun success(t: Sendsms) {
                loadingDialogHelper.dismissLoadingDialog()
                if (t.code == Code.SUCCESS.code) {
                    handler.sendEmptyMessage(sendSuccess)
                } else {
                    handler.sendEmptyMessage(error)
                }
            }

            override fun error(msg: String) {
                loadingDialogHelper.dismissLoadingDialog()
                handler.sendEmptyMessage(error)
                OkHttpUtil.errorToast(msg, context)
            }
        })
    }

    enum class Type(val typeStr: String) {
        //        register注册、updatePwd修改密码、forgetPwd忘记密码、updateMoible修改手机号，wxbind是微信账号绑定手机号
        register("register"),
        updatePwd("updatePwd"),
        updateMoible("updateMoible"),
        forgetPwd("forgetPwd"),
        wxbind("wxbind")

    }
}
