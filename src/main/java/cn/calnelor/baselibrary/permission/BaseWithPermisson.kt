/*
 * Abstract base pairing a typed value with a list of pending permission listeners.
 */
package cn.calnelor.baselibrary.permission

abstract class BaseWithPermisson<T>{

    abstract var t:T

    abstract var permissionList:ArrayList<RequestPermissonListener>

    abstract fun doWithPermission(requestPermissonListener: RequestPermissonListener)

}
