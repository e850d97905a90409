/*
 * Requests one page of capital withdrawal records with a token-authenticated POST and passes the
 * parsed bean to the given callback. The constructor's callback manager becomes the request tag.
 */
package com.rennono.seller.delegate

import android.content.Context

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager

import com.rennono.seller.UrlConst
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class CapitalWithdrawalsList(private val okHttpCallbackManager: OkHttpCallbackManager, val context: Context) {


    /**
     * The bean type is fully qualified because it has the same simple name as this class. page
     * goes out as its decimal text, for example 3 as "3".
     */
    fun post(page:Int, resultCallBack: ResultCallBack<com.rennono.seller.bean.CapitalWithdrawalsList>) {

        val body = FormBody.Builder()
                .add("page","${page}")
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.capital_withdrawals_list)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        OkHttpUtil.post(context, request, resultCallBack)
    }
}
