/*
 * Drives the account screens end to end against a backend: leaving a message, withdrawing, the
 * settings rows and log-off, the user info and its cash accounts, the password change with a
 * texted code, replying to messages, and a refused token. Every test but the last logs in first.
 * Each then opens a screen, acts on its views, and checks both the toasts shown and what the
 * backend returns afterwards. The password test changes shared data, so it restores the password
 * in a finally block so that later logins still work.
 */
package com.rennono.seller

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.calnelor.baselibrary.manager.UserManager
import com.rennono.seller.activity.CashAccountActivity
import com.rennono.seller.activity.ChangePasswordActivity
import com.rennono.seller.activity.IWantToLeavingAMessageActivity
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.activity.SettingActivity
import com.rennono.seller.activity.UserInfoActivity
import com.rennono.seller.activity.WithDrawalActivity
import com.rennono.seller.activity.WithdrawalLogActivity
import com.rennono.seller.activity.webView.WebViewActivity
import com.rennono.seller.bean.UserLeavewordsList
import com.rennono.seller.thirdParty.bbs.ui.MyBBSActivity
import com.rennono.seller.thirdParty.bbs.ui.item.CommentListRecyclerViewAdapter
import com.rennono.seller.thirdParty.bbs.ui.item.ListViewAdapter
import com.rennono.seller.thirdParty.bbs.ui.item.WXItem
import host.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Message, withdraw, settings, user info, password, messages, about us, session. */
class AccountJobsTest : SellerTestBase() {

    /**
     * Reads the value text of a row; getChildAt sees only laid-out children, so the row must
     * already be on screen.
     */
    private fun valueAt(rv: RecyclerView, position: Int) = rv.getChildAt(position).findViewById<TextView>(R.id.valueTV).text.toString()

    @Test
    fun leavingAMessageChecksItsFieldsAndPostsIt() {
        login()
        val screen = open(IWantToLeavingAMessageActivity::class.java)
        // The first click, with both fields empty, must stop at the title check. The second, with
        // only the title filled, must stop at the content check, which pins the order of
        // validation.
        screen.findViewById<View>(R.id.meButtomB).performClick()
        assertEquals(string(R.string.hint_please_input_leave_message_title), toast())
        type(screen.findViewById(R.id.titleET), "发票问题")
        screen.findViewById<View>(R.id.meButtomB).performClick()
        assertEquals(string(R.string.hint_please_input_leave_message_content), toast())
        type(screen.findViewById(R.id.contentET), "如何开具发票？")
        screen.findViewById<View>(R.id.meButtomB).performClick()
        // The screen finishing is taken as the sign that the post went through. The list query
        // must then show the new title at index 0, as the newest entry.
        await("sent") { screen.isFinishing }
        assertEquals(string(R.string.hint_leave_message_success), toast())
        assertEquals("发票问题", backend("shop/leavewords/list", "page" to "1").getJSONArray("data").getJSONObject(0).getString("title"))
    }

    @Test
    fun withdrawingChecksTheAmountAndShowsInTheLog() {
        login()
        val screen = open(WithDrawalActivity::class.java)
        val limit = screen.findViewById<TextView>(R.id.moneydescriptionTV)
        // Waits for both the limit text and the account icons, since the toast below is compared
        // with that text and the icon states are read.
        await("accounts and balance") { limit.text.isNotEmpty() && screen.findViewById<View>(R.id.alipayIV).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.backCardRL).visibility)
        // Tapping wxRL hides alipayIV (INVISIBLE, not GONE) and sets payType to 2.
        screen.findViewById<View>(R.id.wxRL).performClick()
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.alipayIV).visibility)
        assertEquals(2, screen.payType)

        val balance = balance()
        screen.findViewById<View>(R.id.applyWithdrawB).performClick()
        assertEquals(string(R.string.please_input_withdrawal_money), toast())
        // Reset so that the next check cannot pass on the earlier toast, which has the same text.
        ShadowToast.reset()
        // A lone dot counts as an empty amount and gets the same toast, rather than being parsed.
        type(screen.findViewById(R.id.canWithdrawPriceET), ".")
        screen.findViewById<View>(R.id.applyWithdrawB).performClick()
        assertEquals(string(R.string.please_input_withdrawal_money), toast())
        // One more than the balance is refused with a toast equal to the limit text, and the
        // backend balance stays as it was.
        type(screen.findViewById(R.id.canWithdrawPriceET), "${balance + 1}")
        screen.findViewById<View>(R.id.applyWithdrawB).performClick()
        assertEquals(limit.text.toString(), toast())
        assertEquals(balance, balance(), 0.001)

        // An amount of 5 lowers the balance by exactly 5, e.g. 120.0 becomes 115.0, within a
        // tolerance of 0.001.
        type(screen.findViewById(R.id.canWithdrawPriceET), "5")
        screen.findViewById<View>(R.id.applyWithdrawB).performClick()
        await("applied") { screen.isFinishing }
        assertEquals(string(R.string.apply_withdrawal_success), toast())
        assertEquals(balance - 5, balance(), 0.001)

        val rv = open(WithdrawalLogActivity::class.java).findViewById<RecyclerView>(R.id.rv)
        await("the log") { rv.childCount > 0 }
        // The newest log row shows the amount in typeTV and the status text in moneyTV.
        assertEquals("5.0", rv.getChildAt(0).findViewById<TextView>(R.id.typeTV).text.toString())
        assertEquals("提现中", rv.getChildAt(0).findViewById<TextView>(R.id.moneyTV).text.toString())
    }

    @Test
    fun settingsRowsOpenTheirScreensAndLogOff() {
        login()
        val settings = open(SettingActivity::class.java)
        val rv = settings.findViewById<RecyclerView>(R.id.rv)
        // The list has five rows; rows 1 to 4 are tapped below, and row 0 is not.
        await("rows") { rv.childCount == 5 }
        listOf(UserInfoActivity::class.java, ChangePasswordActivity::class.java, MyBBSActivity::class.java, WebViewActivity::class.java)
            .forEachIndexed { i, screen ->
                tap(rv.getChildAt(i + 1))
                // peek leaves the started intent queued. The first three are then popped, while
                // the fourth, the web view, stays queued so that next() opens it.
                assertEquals(screen.name, shadowOf(app).peekNextStartedActivity().component!!.className)
                if (i < 3) shadowOf(app).nextStartedActivity
            }
        val about = next(WebViewActivity::class.java)
        assertEquals(string(R.string.about_us), about.findViewById<TextView>(R.id.mainTitleTV).text.toString())
        // The about page must load UrlConst.html_about_us, read from the shadow's last loaded URL.
        assertEquals(UrlConst.html_about_us, shadowOf(about.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)

        val logOff = settings.findViewById<TextView>(R.id.logOffTV)
        assertEquals(string(R.string.log_off), logOff.text.toString())
        logOff.performClick()
        // Confirms the log-off dialog; idle() runs before the login flag is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(UserManager.instance.isLogin)
        assertTrue(settings.isFinishing)
        next(LoginActivity::class.java)
        // The settings screen is finishing, yet its log-off label now shows the log-in text, so
        // the label follows the login state.
        assertEquals(string(R.string.log_in), logOff.text.toString())
    }

    @Test
    fun userInfoShowsTheShopAndItsCashAccounts() {
        login()
        val info = open(UserInfoActivity::class.java)
        val rv = info.findViewById<RecyclerView>(R.id.rv)
        // Row 1's value is also awaited, because rows can appear before the shop detail fills
        // them.
        await("shop detail") { rv.childCount > 8 && valueAt(rv, 1) == "张三" }
        assertEquals("男", valueAt(rv, 2))
        assertEquals(MOBILE, valueAt(rv, 3))
        tap(rv.getChildAt(8))
        val accounts = next(CashAccountActivity::class.java).findViewById<RecyclerView>(R.id.rv)
        // Both the adapter count and the laid-out children must reach three before rows 1 and 2
        // are read.
        await("accounts") { accounts.adapter!!.itemCount == 3 && accounts.childCount == 3 }
        assertEquals("zhangsan@alipay.example", valueAt(accounts, 1))
        assertEquals("zhangsan_wx", valueAt(accounts, 2))
    }

    /**
     * Takes the last six-digit code after "code " in the backend log, so after several requests
     * the newest code is used, not the first.
     */
    private fun smsCode(): String = Regex("code (\\d{6})").findAll(Backend.LOG.readText()).last().groupValues[1]

    @Test
    fun passwordChangesWithTheTextedCode() {
        login()
        val screen = open(ChangePasswordActivity::class.java)
        val phone = screen.findViewById<TextView>(R.id.phoneET)
        await("the phone") { phone.text.toString() == MOBILE }
        val getCode = screen.findViewById<TextView>(R.id.getAuthCodeTV)
        getCode.performClick()
        // Once the send succeeds the button stops being clickable, and a little over a second
        // later the countdown reads 59S, one tick after it started.
        await("the code") { toast() == string(R.string.hint_authcode_send_success) }
        assertFalse(getCode.isClickable)
        Thread.sleep(1100)
        await("the countdown") { getCode.text.toString() == "59S" }

        // A two-digit code is refused with the wrong-code toast before any change request is made.
        type(screen.findViewById(R.id.authCodeET), "12")
        screen.findViewById<View>(R.id.loginBn).performClick()
        assertEquals(string(R.string.hint_authcode_error), toast())
        type(screen.findViewById(R.id.authCodeET), smsCode())
        type(screen.findViewById(R.id.newPasswordET), "new123")
        try {
            screen.findViewById<View>(R.id.loginBn).performClick()
            await("changed") { screen.isFinishing }
            assertEquals(string(R.string.hint_change_password_success), toast())
            UserManager.instance.logOff()
            // Logging off and in again with new123 proves that the new password took effect.
            login("new123")
        } finally {
            // Asks for a fresh code and sets the password back to PASSWORD, so a failure above
            // cannot leave the account on new123 for other tests.
            backend("sendsms", "mobile" to MOBILE, "position" to "updatePwd")
            backend("shop/pwd/update", "mobile" to MOBILE, "verifyCode" to smsCode(), "newPwd" to PASSWORD)
        }
    }

    @Test
    fun messagesExpandAndTakeAReply() {
        login()
        val bbs = open(MyBBSActivity::class.java)
        val list = bbs.findViewById<ListView>(R.id.lv_wxlist)
        val threads = backend("shop/leavewords/list", "page" to "1").getJSONArray("data")
        // Waits until the list holds as many threads as the backend returns for page 1 and at
        // least one row is laid out.
        await("threads") { list.adapter.count == threads.length() && list.childCount > 0 }
        val row = list.getChildAt(0)
        val replies = row.findViewById<RecyclerView>(R.id.rv)
        // A collapsed thread shows one reply; tapping explainTV changes its label and shows the
        // whole replyList.
        assertEquals(1, replies.adapter!!.itemCount)
        row.findViewById<View>(R.id.explainTV).performClick()
        assertEquals("关闭", row.findViewById<TextView>(R.id.explainTV).text.toString())
        assertEquals(threads.getJSONObject(0).getJSONArray("replyList").length(), replies.adapter!!.itemCount)
        // A thread built from an empty DataBean gives an adapter with zero items instead of
        // failing.
        val noReplies = WXItem(ListViewAdapter(bbs, ArrayList()), UserLeavewordsList.DataBean())
        assertEquals(0, CommentListRecyclerViewAdapter(bbs, noReplies).itemCount)

        row.findViewById<View>(R.id.replyTV).performClick()
        assertEquals(View.VISIBLE, bbs.findViewById<View>(R.id.input_layer).visibility)
        // Sending with an empty field only toasts. After text is entered, the input layer hides
        // once the reply is posted, and the reply becomes the last entry of the first thread's
        // replyList.
        bbs.findViewById<View>(R.id.sendBn).performClick()
        assertEquals(string(R.string.hint_input_not_null), toast())
        type(bbs.findViewById(R.id.et_comment), "谢谢")
        bbs.findViewById<View>(R.id.sendBn).performClick()
        await("the reply") { bbs.findViewById<View>(R.id.input_layer).visibility == View.GONE }
        val replyList = backend("shop/leavewords/list", "page" to "1").getJSONArray("data").getJSONObject(0).getJSONArray("replyList")
        assertEquals("谢谢", replyList.getJSONObject(replyList.length() - 1).getString("content"))
    }

    @Test
    fun staleTokenLogsOffAndOpensLogin() {
        // A token the backend refuses is stored as if logged in. The screen's first request then
        // clears the login state and the stored token and opens the login screen.
        UserManager.instance.login("stale-token")
        open(WithdrawalLogActivity::class.java)
        await("the refusal") { !UserManager.instance.isLogin }
        assertEquals("", prefs().getString("token", null) ?: "")
        next(LoginActivity::class.java)
        // The toast must differ from that fixed literal.
        assertNotEquals("未登录", toast())
    }
}
