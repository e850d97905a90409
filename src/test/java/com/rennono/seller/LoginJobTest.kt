/*
 * Tests the login screen end to end. attempt opens it as a launch screen, fills the form and
 * presses login. The tests then read the outcome from UserManager, the preferMain preferences and
 * the activity started next.
 */
package com.rennono.seller

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.calnelor.baselibrary.manager.UserManager
import com.rennono.seller.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Log in. */
class LoginJobTest : SellerTestBase() {

    /**
     * Each attempt opens a fresh LoginActivity with isLaunch set. remember sets the
     * remember-password box before the click.
     */
    private fun attempt(mobile: String, password: String, remember: Boolean = true): LoginActivity {
        val login = open(LoginActivity::class.java, android.content.Intent(app, LoginActivity::class.java).putExtra("isLaunch", true))
        login.findViewById<CheckBox>(R.id.rememberPasswordCB).isChecked = remember
        type(login.findViewById(R.id.accountET), mobile)
        type(login.findViewById(R.id.passwordET), password)
        login.findViewById<View>(R.id.loginB).performClick()
        return login
    }

    @Test
    fun seededShopLogsInAndLandsOnHomeWithItsBalance() {
        val login = attempt(MOBILE, PASSWORD)
        // Finishing the login screen marks success, after which the token and the remembered
        // password must both be in preferMain.
        await("login") { login.isFinishing }
        assertTrue(UserManager.instance.isLogin)
        assertEquals(UserManager.instance.token, prefs().getString("token", ""))
        assertEquals(PASSWORD, prefs().getString("USER_PASSWORD_KEY", ""))
        val main = next(MainActivity::class.java)
        val balanceTV = main.findViewById<TextView>(R.id.balanceTV)
        await("balance") { balanceTV.text.toString() == "¥${balance()}" }
    }

    @Test
    fun checksTheFormBeforeSendingAndToastsTheServersRefusal() {
        attempt("12345", PASSWORD)
        assertEquals(string(R.string.hint_phone_error), toast())
        attempt(MOBILE, "12345")
        assertEquals(string(R.string.hint_password_error_b), toast())
        // Both form errors are shown as toasts without any activity being started.
        assertNull(shadowOf(app).peekNextStartedActivity())

        val login = attempt(MOBILE, "wrong-password", remember = false)
        await("refusal") { toast() == "手机号或密码错误" }
        assertFalse(UserManager.instance.isLogin)
        assertFalse(login.isFinishing)
        // With remember off, the stored password is an empty string rather than absent, yet a new
        // login screen still fills in the mobile.
        assertEquals("", prefs().getString("USER_PASSWORD_KEY", null))
        assertEquals(MOBILE, open(LoginActivity::class.java).findViewById<TextView>(R.id.accountET).text.toString())
    }
}
