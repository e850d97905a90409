/*
 * Fetches a category list of a chosen kind with a token-bearing POST and returns the parsed bean
 * through the callback.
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

class CategoryList(private val okHttpCallbackManager: OkHttpCallbackManager, val context: Context) {
    fun post(type:Type, resultCallBack: ResultCallBack<com.rennono.seller.bean.CategoryList>) {



        // The enum's numeric code is sent, not its name. PRODUCT_CATEGORY sends type=2 and DEFAULT
        // sends type=1.
        val body = FormBody.Builder()
                .add("type","${type.values}")
                .build()
        val request: Request = Request.Builder()
                .url(UrlConst.category_list)
                .header("token", UserManager.instance.token)
                .tag(okHttpCallbackManager)
                .post(body)
                .build()
        OkHttpUtil.post(context, request, resultCallBack)
    }

    /**
     * Maps each category kind to the integer the server receives. values is a var, so changing a
     * constant's code changes every later request that uses it.
     */
    enum class Type(var  values:Int){
        DEFAULT (1),
        PRODUCT_CATEGORY(2)
    }
}
