/*
 * Callback holders carry an optional Handler and Context, and cancel passes any tag on to
 * OkHttpUtil.cancle.
 */
package cn.calnelor.baselibrary.okhttp.callBack

import android.content.Context
import android.os.Handler
import cn.calnelor.baselibrary.okhttp.OkHttpUtil

interface OkHttpCallbackManager {
    var handler: Handler?
    var mContext: Context?
    fun cancel(any: Any) {
        OkHttpUtil.cancle(any)
    }
}
