/*
 * Describes one pending permission request, matched by requestCode; refuse defaults to a short
 * toast, skipped when activity is null.
 */
package cn.calnelor.baselibrary.permission

import android.app.Activity
import android.widget.Toast
import cn.calnelor.baselibrary.R

/**
 * 权限请求回调接口
 */
interface RequestPermissonListener{
    val activity: Activity?
    val requestCode: Int
    val permission: Permission
    val whyRequestPermission: String

    /**
     * 成功获取权限时执行
     */
    fun success()

    /**
     * 拒绝或取消授权后执行
     */
    fun refuse(){
        //给用户提示，解释为什么需要权限
        activity?.run {
            // Formats no_permission with the permission description first and the reason second.
            Toast.makeText(this, String.format(this.resources.getString(R.string.no_permission), this@RequestPermissonListener.permission.description, whyRequestPermission), Toast.LENGTH_SHORT).show()
        }
    }
}
