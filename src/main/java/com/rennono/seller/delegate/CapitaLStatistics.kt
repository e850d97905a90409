/*
 * Sends an authenticated POST for capital statistics and hands the parsed CapitalStatistics result
 * to the caller's callback through OkHttpUtil. Each request carries the current user's token
 * header and is tagged with the callback manager given to the constructor.
 */
package com.rennono.seller.delegate

import android.content.Context

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager

import com.rennono.seller.UrlConst
import com.rennono.seller.bean.CapitalStatistics
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class CapitaLStatistics(private val okHttpCallbackManager: OkHttpCallbackManager, val context: Context) {


    fun post(resultCallBack: ResultCallBack<CapitalStatistics>) {

        // The form has no fields, so the endpoint gets an empty body.
        val body = FormBody.Builder()
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.capital_statistics)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        OkHttpUtil.post(context, request, resultCallBack)
    }
}
