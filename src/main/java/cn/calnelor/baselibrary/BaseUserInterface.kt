/*
 * A callback contract a screen implements to log in, refresh and show messages.
 */
package cn.calnelor.baselibrary

interface BaseUserInterface {
    fun login()
    fun refresh()
    fun toast(string: String?)
}
