/*
 * Routes a permission result to the first pending listener with the same request code. The helper
 * is built only through with, and it holds the caller's own list. Removing a handled listener
 * therefore also drops it from the caller's queue, so later results cannot call it again.
 */
package cn.calnelor.baselibrary.permission

import android.content.pm.PackageManager

/**
 * 权限检测回调
 * 请在入口类或有权限相关操作的类中重写
 * Activity.onRequestPermissionsResult(requestCode,permissions,grantResults) {
 *    OnRequestPermissionsResultHelper
 *        .with(permissionList)
 *        ?.onRequestPermissionsResult(requestCode,permissions,grantResults)
 * }
 */
class OnRequestPermissionsResultHelper private constructor(){
    //声明权限请求列表
    lateinit var permissionList:ArrayList<RequestPermissonListener>

    /**
     * 根据授权结果回调对应的权限请求监听
     */
    fun onRequestPermissionsResult(requestCode: Int,permissions: Array<out String>,grantResults: IntArray) {
        // For example, code 5 with grants [GRANTED, DENIED] calls refuse on the first code-5
        // listener, and other listeners stay queued.
        permissionList.forEach {
            //匹配请求code
            if (requestCode == it.requestCode) {
                //判断是否成功获取权限; an interrupted request delivers empty arrays and counts as refused
                val isSuccess= grantResults.isNotEmpty() && permissions.indices.none{ index-> grantResults[index]!= PackageManager.PERMISSION_GRANTED }
                //根据结果执行方法
                if(isSuccess) {
                    it.success()
                }else{
                    it.refuse()
                }
                //调用权限回调之后，删除对应的待回调类
                permissionList.remove(it)
                // Leaving the loop right after remove avoids iterating over the changed list.
                return
            }
        }
    }

    companion object{
        fun with(permissionList:ArrayList<RequestPermissonListener>?):OnRequestPermissionsResultHelper?{
            return if(permissionList!=null){
                OnRequestPermissionsResultHelper().apply {
                    this.permissionList = permissionList
                }
            }else{
                null
            }
        }
    }
}
