package com.rennono.user.myapplication

import android.content.Context
import android.os.Handler
import android.support.v4.app.Fragment
import android.widget.Toast

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager

/**
 * The support Fragment under the list pages; login goes through the hosting screen, and the
 * fragment's requests, and their answers already queued, are cancelled with its view.
 */
open class BaseFragment : Fragment(), BaseUserInterface, OkHttpCallbackManager {

    override var handler: Handler? = null

    override var mContext: Context? = null
        get() = field ?: context

    override fun login() {
        (activity as? BaseUserInterface)?.login()
    }

    override fun refresh() {}

    override fun toast(string: String?) {
        if (string != null && context != null) {
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        OkHttpUtil.cancle(this)
        super.onDestroyView()
    }
}
