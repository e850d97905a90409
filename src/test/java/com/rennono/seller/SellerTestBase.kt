package com.rennono.seller

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import cn.calnelor.baselibrary.manager.UserManager
import com.rennono.seller.activity.LoginActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sun.net.httpserver.HttpServer
import host.Backend
import host.Phone
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in, which host.BackendPlugin starts
 * once for the whole run. The stand-in's state is shared by every test, so tests read the figures
 * they compare from it instead of assuming the seed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SellerTestBase {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun createProviders() = Phone.createProviders()

    /** Runs the main looper, as the phone's time passes, until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Opens the activity the app started last, as the phone would, after checking its class. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun type(view: View, text: String) = (view as EditText).setText(text)

    /** A finger's tap at the middle of the view, sent through the given ancestor. */
    fun tap(view: View, through: View = view.parent as View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { through.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + view.width / 2).toFloat()
        val y = (at[1] - origin[1] + view.height / 2).toFloat()
        val time = SystemClock.uptimeMillis()
        through.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        through.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger's drag by dy pixels from the middle of the view, as a pull down or up. */
    fun drag(view: View, dy: Float) {
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y + dy, 0))
    }

    /** Pulls the list up at its end until a page comes back empty. */
    fun loadAll(srl: SmartRefreshLayout, rv: RecyclerView) {
        var shown = -1
        while (shown != rv.adapter!!.itemCount) {
            shown = rv.adapter!!.itemCount
            rv.scrollToPosition(shown - 1)
            idle()
            drag(srl, -300f)
            await("a page") { !srl.state.isOpening }
        }
    }

    /** Logs the seeded shop in through the login screen. */
    fun login(password: String = PASSWORD) {
        val login = open(LoginActivity::class.java)
        type(login.findViewById(R.id.accountET), MOBILE)
        type(login.findViewById(R.id.passwordET), password)
        login.findViewById<View>(R.id.loginB).performClick()
        await("login") { UserManager.instance.isLogin }
    }

    /** Asks the backend stand-in directly, as the app would, for the data of an answer. */
    fun backend(path: String, vararg form: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${Backend.start()}/app_business/$path")
            .header("token", UserManager.instance.token).post(body).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    /**
     * A server on 127.0.0.1 that answers every request with [body], after headers that announce
     * [length] bytes (0: no body), and hands each request's form to [heard].
     */
    fun server(body: String = "", length: Int = body.toByteArray().size, heard: (String) -> Unit = {}): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") {
                heard(String(it.requestBody.readBytes()))
                it.sendResponseHeaders(200, if (length == 0) -1 else length.toLong())
                it.responseBody.apply { write(body.toByteArray()); flush() }
                it.close()
            }
            start()
        }

    fun balance(): Double = backend("capital/statistics").getJSONObject("data").getDouble("balance")

    fun prefs() = app.getSharedPreferences("preferMain", Context.MODE_PRIVATE)

    companion object {
        const val MOBILE = "13800138000"
        const val PASSWORD = "abc123"
    }
}
