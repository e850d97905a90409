/*
 * Checks OkHttpUtil, UploadHelper and AuthCodeManager directly rather than through a screen flow.
 * Requests are posted with a LoginActivity as their tag and owner. Answers land in the small
 * recording callbacks Answer and Upload, whose result stays null until a callback fires; that is
 * what each await polls. Local HttpServers from server() supply cut-off, empty and non-JSON
 * bodies, and are stopped in finally blocks so a failing check does not leave them bound.
 */
package com.rennono.seller

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.upload.UploadHelper
import cn.calnelor.baselibrary.okhttp.upload.UploadListener
import com.rennono.seller.activity.GoodsSubmittedActivity
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.adapter.MyFragmentPagerAdapter
import com.rennono.seller.bean.Base
import com.rennono.seller.fragment.GoodsSubmittedFragment
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import okhttp3.FormBody
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

/** OkHttpUtil's envelope handling and cancelling, UploadHelper's joined paths, AuthCodeManager's countdown. */
class NetworkRulesTest : SellerTestBase() {

    /**
     * Records whichever callback fires: the Base on success, the message String on error, so a
     * test tells them apart by type.
     */
    private class Answer : ResultCallBack<Base>() {
        var result: Any? = null
        override fun success(t: Base) {
            result = t
        }

        override fun error(msg: String) {
            result = msg
        }
    }

    /**
     * The screen is both the request's tag and the owner passed to OkHttpUtil, which is what lets
     * destroying the screen drop the answer in the cancelling test. The form may be empty.
     */
    private fun post(screen: LoginActivity, url: String, vararg form: Pair<String, String>): Answer {
        val answer = Answer()
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        OkHttpUtil.post(screen, Request.Builder().url(url).tag(screen).post(body).build(), answer)
        return answer
    }

    @Test
    fun okHttpUtilToastsDescsAndReportsBrokenEmptyAndUnreachableAnswers() {
        val screen = open(LoginActivity::class.java)
        var answer = post(screen, UrlConst.mobilelogin, "mobile" to MOBILE, "password" to PASSWORD)
        await("success") { answer.result != null }
        assertEquals(200, (answer.result as Base).code)
        assertNull(toast())

        answer = post(screen, UrlConst.mobilelogin, "mobile" to MOBILE, "password" to "nope")
        await("refusal") { answer.result != null }
        // A refused login still arrives through success, with code 400, and the server's message
        // is toasted; the successful one above toasts nothing.
        assertEquals(400, (answer.result as Base).code)
        assertEquals("手机号或密码错误", toast())

        // The about-us page is HTML, so parsing fails and the JSON error hint is both passed to
        // error and toasted.
        answer = post(screen, UrlConst.html_about_us)
        await("broken body") { answer.result != null }
        assertEquals(OkHttpUtil.REQUEST_JSON_ERROR_HINT, answer.result)
        assertEquals(OkHttpUtil.REQUEST_JSON_ERROR_HINT, toast())

        // The headers promise 100 bytes but only the start of a JSON object is sent, so the read
        // fails as a network error rather than a JSON one.
        val cutOff = server("{\"code\"", length = 100)
        try {
            answer = post(screen, "http://127.0.0.1:${cutOff.address.port}/")
            await("cut-off body") { answer.result != null }
            assertEquals(OkHttpUtil.REQUEST_NETWORK_ERROR_HINT, answer.result)
        } finally {
            cutOff.stop(0)
        }
        // With length 0 the server sends headers and no body, which OkHttpUtil reports as a JSON
        // error.
        val empty = server()
        val url = "http://127.0.0.1:${empty.address.port}/"
        try {
            answer = post(screen, url)
            await("empty body") { answer.result != null }
            assertEquals(OkHttpUtil.REQUEST_JSON_ERROR_HINT, answer.result)
        } finally {
            empty.stop(0)
        }
        // The same URL after its server stopped has nothing listening, so the connection fails
        // with the network hint.
        answer = post(screen, url)
        await("no server") { answer.result != null }
        assertEquals(OkHttpUtil.REQUEST_NETWORK_ERROR_HINT, answer.result)
    }

    @Test
    fun aScreensRequestsAreCancelledWhenItGoes() {
        val controller = org.robolectric.Robolectric.buildActivity(LoginActivity::class.java).setup()
        val answer = post(controller.get(), UrlConst.mobilelogin, "mobile" to MOBILE, "password" to PASSWORD)
        // The screen is destroyed before the answer can arrive. The sleep gives the call time to
        // complete before the looper is drained, and the callback must still be unfired.
        controller.pause().stop().destroy()
        Thread.sleep(500)
        idle()
        assertNull(answer.result)
    }

    @Test
    fun aListPageGoneWithItsAnswerQueuedShowsNothing() {
        login()
        val screen = open(GoodsSubmittedActivity::class.java)
        val calls = OkHttpUtil.getOkHttpClient().dispatcher()
        await("the first pages") { calls.runningCallsCount() == 0 }
        idle()
        val pager = screen.findViewById<ViewPager>(R.id.vp)
        // Moves to page 2 and waits up to about four seconds for its request to end. Its answer
        // must then sit on the page's handler as message 1001, not yet handled.
        pager.setCurrentItem(2, false)
        val page = (pager.adapter as MyFragmentPagerAdapter).getItem(2) as GoodsSubmittedFragment
        val rv = page.view!!.findViewById<RecyclerView>(R.id.rv)
        repeat(400) { if (calls.runningCallsCount() > 0) Thread.sleep(10) }
        assertTrue(page.handler!!.hasMessages(1001))
        // Leaving page 2 destroys its view before the queued message runs, and after idle the list
        // it had must still be empty.
        pager.setCurrentItem(0, false)
        idle()
        assertNull(page.view)
        assertEquals(0, rv.adapter!!.itemCount)
    }

    /**
     * Prefixes the outcome with success or error, so a single String records both paths.
     */
    private class Upload : UploadListener {
        var result: String? = null
        override fun success(urls: String) {
            result = "success $urls"
        }

        override fun error(error: String) {
            result = "error $error"
        }
    }

    @Test
    fun uploadHelperJoinsTheServersPathsNewestFirst() {
        login()
        val screen = open(LoginActivity::class.java)
        val files = listOf("a.png", "b.png").map { File(app.cacheDir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) } }
        val upload = Upload()
        UploadHelper(screen, files, UploadHelper.Type.SELLER_PRODUCT, upload).uplod()
        await("upload") { upload.result != null }
        // Two files go up, and the answer joins the server's paths, each followed by ';', with b's
        // path before a's.
        assertTrue(upload.result, Regex("success /upload/\\d+_b\\.png;/upload/\\d+_a\\.png;").matches(upload.result!!))

        val none = Upload()
        // A file that does not exist ends in the error callback with the server's generic text.
        UploadHelper(screen, listOf(File(app.cacheDir, "missing.png")), UploadHelper.Type.SELLER_PRODUCT, none).uplod()
        await("refusal") { none.result != null }
        assertEquals("error 数据异常，请稍候再试", none.result)

        val page = server("<html>502 Bad Gateway</html>")
        val notJson = Upload()
        try {
            // UploadHelper.init changes the base address for every later upload, so the finally
            // block restores UrlConst.IMG_URL before other tests run.
            UploadHelper.init("http://127.0.0.1:${page.address.port}")
            UploadHelper(screen, files, UploadHelper.Type.SELLER_PRODUCT, notJson).uplod()
            await("error page") { notJson.result != null }
            assertEquals("error 数据异常，请稍候再试", notJson.result)
        } finally {
            UploadHelper.init(UrlConst.IMG_URL)
            page.stop(0)
        }
    }

    @Test
    fun authCodeButtonCountsDownAndComesBack() {
        val screen = open(LoginActivity::class.java)
        // The button starts with the text it must show again once the countdown ends.
        val button = TextView(screen).apply { text = "获取验证码" }
        val manager = AuthCodeManager(screen, button, screen, screen)
        // An unregistered number is refused with a toast, and the button stays clickable.
        manager.post("13900000000", AuthCodeManager.Type.updatePwd)
        await("refusal") { toast() == "该手机号未注册" }
        assertTrue(button.isClickable)

        manager.post(MOBILE, AuthCodeManager.Type.updatePwd)
        // After a send the button is disabled and, a second later, shows 59 seconds left.
        await("sent") { !button.isClickable }
        Thread.sleep(1100)
        await("a tick") { button.text.toString() == "59S" }
        // Setting currentTime to 2 lets the countdown reach its end within the await instead of
        // after a minute.
        manager.currentTime = 2
        Thread.sleep(1000)
        await("the end") { button.isClickable }
        assertEquals("获取验证码", button.text.toString())

        // ShadowToast.reset clears the earlier refusal so the await sees a new one. A refused send
        // after the end must not restart the countdown.
        ShadowToast.reset()
        manager.post("13900000000", AuthCodeManager.Type.updatePwd)
        await("refusal") { toast() == "该手机号未注册" }
        Thread.sleep(1100)
        idle()
        assertEquals("获取验证码", button.text.toString())
        // destory stops the manager without finishing the screen it was given.
        manager.destory()
        assertFalse(screen.isFinishing)
    }
}
