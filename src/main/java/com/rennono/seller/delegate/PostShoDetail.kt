/*
 * Loads the shop's detail with an empty, token-authenticated POST and delivers the parsed
 * ShopDetail to the caller's callback.
 */
package com.rennono.seller.delegate

import android.content.Context

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager

import com.rennono.seller.UrlConst
import com.rennono.seller.bean.ShopDetail
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

/**
 * context is passed to OkHttpUtil.post, and okHttpCallbackManager becomes the request tag. Because
 * okHttpCallbackManager is a var, reassigning it changes the tag on later requests.
 */
class PostShoDetail(
        val context: Context,
        var baseUserInterface: BaseUserInterface,
        var okHttpCallbackManager: OkHttpCallbackManager
        ) {

    fun post(resultCallBack: ResultCallBack<ShopDetail>){


        // No form fields are sent, so the token header is the only user-specific data in this
        // request.
        val body: FormBody = FormBody.Builder()
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.shop_detail)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        OkHttpUtil.post(context,request,resultCallBack)


    }
}
