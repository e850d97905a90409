/*
 * Requests the shop's money account list with an empty, token-authenticated POST and returns the
 * parsed ShopMoneyaccountList through the callback.
 */
package com.rennono.seller.delegate

import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager

import com.rennono.seller.UrlConst
import com.rennono.seller.bean.ShopMoneyaccountList
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class PostShopMoneyaccountList(var okHttpCallbackManager: OkHttpCallbackManager) {
    fun post(resultCallBack: ResultCallBack<ShopMoneyaccountList>) {

        val body: FormBody = FormBody.Builder()
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.shop_moneyaccount_list)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        // The manager's mContext is passed as the Context, so this class needs only the callback
        // manager, which also serves as the request tag.
        OkHttpUtil.post(okHttpCallbackManager.mContext, request, resultCallBack)
    }
}
