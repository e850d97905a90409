/*
 * Keeps the signed-in state in one shared instance, backed by a private preferences file that
 * holds a single token. init must run first: it sets the lateinit context and loads the stored
 * token, and any non-empty token counts as logged in. login, logOff and logOffC all read context,
 * so calling them before init throws. login and logOff write the preference, update the fields and
 * then notify each registered listener, walking a copy of the list so a listener may add or remove
 * itself while being notified.
 */
package cn.calnelor.baselibrary.manager

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import cn.calnelor.baselibrary.BaseApplication

class UserManager private constructor() {

    private val loginListeners = ArrayList<LoginListener>()

    companion object {
        private val userManager = UserManager()
        val instance: UserManager
            get() = userManager

        /**
         * 登录相关的sharepfreference
         */
        const val preferMain = "preferMain"
        /**
         * 存储用户的token
         */
        private const val preferKeyToken = "token"

        fun init(context: Context) {
            userManager.context = context
            val sp = context.getSharedPreferences(preferMain, Context.MODE_PRIVATE)
            // A missing key gives the empty default, and a null is also mapped to "", so token is
            // never null.
            userManager.token = sp.getString(preferKeyToken, "") ?: ""
            userManager.isLogin = !TextUtils.isEmpty(userManager.token)
        }
    }

    var isLogin: Boolean = false
    var token: String = ""
        private set

    fun login(token: String) {
        val sp = context.getSharedPreferences(preferMain, Context.MODE_PRIVATE)
        sp.edit().putString(preferKeyToken, token).apply()
        this.token = token
        isLogin = true
        for (loginListener in ArrayList(loginListeners)) {
            loginListener?.loginSuccess()
        }
    }

    fun logOff() {
        isLogin = false
        token = ""
        val edit = context.getSharedPreferences(preferMain, Context.MODE_PRIVATE).edit()
        // Putting null for a key removes it, so the next init reads "" and starts logged out.
        edit.putString(preferKeyToken, null)
        edit.apply()

        // Logging off also wipes the app's default shared preferences, not just the token file.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
        for (loginListener in ArrayList(loginListeners)) {
            loginListener?.logoff()
        }
    }


    /**
     * Writes synchronously with commit before BaseApplication.exit() runs; it leaves the isLogin
     * and token fields unchanged and notifies no listeners.
     */
    fun logOffC() {
        val edit = context.getSharedPreferences(preferMain, Context.MODE_PRIVATE).edit()
        edit.putString(preferKeyToken, null)
        edit.commit()
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        BaseApplication.exit()
    }
    
    fun addLoginListener(loginListener: LoginListener) {
        loginListeners.add(loginListener)
    }

    fun removeLoginListener(loginListener: LoginListener) {
        loginListeners.remove(loginListener)
    }

    lateinit var context: Context
}
