/*
 * Posts a page number and a start and end time to the capital list endpoint with the user's token,
 * then delivers the parsed CapitalList bean to the callback.
 */
package com.rennono.seller.delegate

import android.content.Context

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager
import cn.calnelor.baselibrary.util.Common

import com.rennono.seller.UrlConst
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class CapitalList(private val okHttpCallbackManager: OkHttpCallbackManager, val context: Context) {
    /**
     * The bean type is fully qualified because this class has the same simple name. page is sent
     * as decimal text, so 2 becomes "2". stime and etime go through Common.timeFormat before they
     * are added.
     */
    fun post(page:Int,stime:Long,etime:Long, resultCallBack: ResultCallBack<com.rennono.seller.bean.CapitalList>) {



        val body = FormBody.Builder()
                .add("page","${page}")
                .add("stime",Common.timeFormat(stime))
                .add("etime",Common.timeFormat(etime))
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.capital_list)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        OkHttpUtil.post(context, request, resultCallBack)
    }
}
