/*
 * Login event callbacks: implementers must handle loginSuccess, and logoff does nothing by
 * default.
 */
package cn.calnelor.baselibrary.manager

interface LoginListener {
    fun loginSuccess()

    fun logoff() {}
}
