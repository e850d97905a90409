/*
 * Checks the helpers the screens depend on by calling them directly: form rules, code-to-label
 * tables, setting rows, the swipe that closes a screen, permission-result dispatch and the photo
 * grid's add tile. A LoginActivity serves only as a Context or as the target of a swipe. Expected
 * values are fixed literals, since none of these helpers call the backend.
 */
package com.rennono.seller

import android.app.Activity
import android.content.pm.PackageManager
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.calnelor.baselibrary.adapter.SelectPhotoRecyclerViewAdapter
import cn.calnelor.baselibrary.permission.OnRequestPermissionsResultHelper
import cn.calnelor.baselibrary.permission.Permission
import cn.calnelor.baselibrary.permission.RequestPermissonListener
import cn.calnelor.baselibrary.util.PostDataPrepareHandle
import cn.calnelor.baselibrary.util.RegexUtils
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.adapter.SettingItemAdapter
import com.rennono.seller.bean.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The rules the jobs rest on. */
class RulesTest : SellerTestBase() {

    @Test
    fun regexUtilsCheckTheFormFields() {
        assertTrue(RegexUtils.isEmpty(null))
        // isEmpty trims first: blanks count as empty, a letter with spaces does not.
        assertTrue(RegexUtils.isEmpty("  "))
        assertFalse(RegexUtils.isEmpty(" a "))
        assertTrue(RegexUtils.checkMobile("13800138000"))
        // A second digit of 2 is rejected, and so is a number of ten digits.
        assertFalse(RegexUtils.checkMobile("12800138000"))
        assertFalse(RegexUtils.checkMobile("1380013800"))
        // Auth codes are six digits, and a leading zero is allowed.
        assertTrue(RegexUtils.checkAuthCode("012345"))
        assertFalse(RegexUtils.checkAuthCode("12345a"))
        // Six characters pass; five characters or an inner space fail.
        assertTrue(RegexUtils.checkPassword("abc123"))
        assertFalse(RegexUtils.checkPassword("abc12"))
        assertFalse(RegexUtils.checkPassword("abc 123"))
        assertTrue(RegexUtils.isContainsChinese("abc中"))
        assertFalse(RegexUtils.isContainsChinese("abc"))
    }

    @Test
    fun postDataPrepareHandleNamesTheBackendsCodes() {
        val handle = PostDataPrepareHandle.getInstance()
        assertEquals("微信", handle.getPayType("2"))
        // Unknown codes map to an empty string rather than null.
        assertEquals("", handle.getPayType("9"))
        // Statuses 1 to 4 have labels, and 5 gives an empty string.
        assertEquals(listOf("待审核", "已通过", "未通过", "失效", ""), (1..5).map { handle.getSellerProductDetailStatus(it) })
        assertEquals(android.graphics.Color.parseColor("#4bc150"), handle.getSellerProductDetailStatusColor(2))
        // A status with no colour of its own, here 0, falls back to red.
        assertEquals(android.graphics.Color.RED, handle.getSellerProductDetailStatusColor(0))
        assertEquals(listOf("券", "提现"), listOf(1, 2).map { handle.getSellerStreamSource(it) })
        assertEquals(listOf("提现", "收入", ""), listOf(1, 2, 3).map { handle.getSellerStreamType(it) })
        assertEquals(listOf("提现中", "已完成", ""), listOf(1, 2, 3).map { handle.getSellerWithdrawStreamStatus(it) })
    }

    @Test
    fun settingItemsPickTheirRowTypeAndLongChineseValuesAreCut() {
        // The six items cover each constructor form: none, two texts, two texts and an icon, a
        // title only, and a SpannableString.
        val items = listOf(SettingItem(), SettingItem("姓名", "一二三四五六七八九十一二三四五六七"), SettingItem("账户", "abcdefghijklmnopqrstuvwxyz"),
            SettingItem("提现", "支付宝", R.mipmap.hk), SettingItem("设置"), SettingItem(SpannableString("说明")))
        assertEquals(listOf(SettingItem.Type.DIVIDER, SettingItem.Type.LEFTTEXT_RIGHTTEXT, SettingItem.Type.LEFTTEXT_RIGHTTEXT,
            SettingItem.Type.LEFTTEXT_RIGHTTEXTICON, SettingItem.Type.LEFTTEXT_INTO, SettingItem.Type.ONLY_TEXT), items.map { it.type })
        val screen = open(LoginActivity::class.java)
        val adapter = SettingItemAdapter(screen, items)
        // Divider and text-only rows report view types of their own, while every other row shares
        // type 0.
        assertEquals(listOf(292, 0, 0, 0, 0, 293), items.indices.map { adapter.getItemViewType(it) })
        val parent = FrameLayout(screen)
        val holders = items.indices.map { adapter.createViewHolder(parent, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) } }
        // The 17-character Chinese value is cut to 15 characters followed by "...", while the
        // 26-letter Latin value is kept whole.
        assertEquals("一二三四五六七八九十一二三四五...", holders[1].valueTV!!.text.toString())
        assertEquals("abcdefghijklmnopqrstuvwxyz", holders[2].valueTV!!.text.toString())
        assertNotNull(holders[3].valueTV!!.compoundDrawables[2])
        assertNotNull(holders[4].intoIV)
        assertEquals("说明", holders[5].titleTV!!.text.toString())
        // Rebinding holder 4 to item 3 and back to item 4 checks that the icon and value from the
        // earlier bind do not stay.
        adapter.bindViewHolder(holders[4], 3)
        adapter.bindViewHolder(holders[4], 4)
        assertEquals(View.VISIBLE, holders[4].intoIV!!.visibility)
        assertEquals("", holders[4].valueTV!!.text.toString())
        assertNull(holders[4].valueTV!!.compoundDrawables[2])
    }

    /**
     * Sends down, move and up at y 200 from x 10 to 300, 20 ms apart, straight to the activity.
     */
    private fun swipeRight(screen: Activity) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 300f)
            .forEachIndexed { i, (action, x) -> screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * i, action, x, 200f, 0)) }
    }

    @Test
    fun aRightwardSwipeFinishesTheScreensThatAllowIt() {
        val login = open(LoginActivity::class.java)
        swipeRight(login)
        assertTrue(login.isFinishing)
        // MainActivity must ignore the same swipe.
        val main = open(MainActivity::class.java)
        swipeRight(main)
        assertFalse(main.isFinishing)
    }

    /**
     * Records success or refuse; requestCode is what a result is matched against.
     */
    private class Listener(override val requestCode: Int) : RequestPermissonListener {
        var answer = ""
        override val activity = null
        override val permission = Permission.CAMERA
        override val whyRequestPermission = "扫描二维码"
        override fun success() {
            answer = "success"
        }

        override fun refuse() {
            answer = "refuse"
        }
    }

    @Test
    fun permissionResultsAnswerTheListenerOfTheirRequestOnce() {
        val first = Listener(1)
        val second = Listener(2)
        val interrupted = Listener(3)
        val pending = arrayListOf<RequestPermissonListener>(first, second, interrupted)
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED
        // Each result finds the listener with its request code, answers it and removes it from
        // pending. All granted gives success, while an empty result or any denial gives refuse.
        OnRequestPermissionsResultHelper.with(pending)!!.onRequestPermissionsResult(2, arrayOf("a", "b"), intArrayOf(granted, granted))
        assertEquals("success", second.answer)
        OnRequestPermissionsResultHelper.with(pending)!!.onRequestPermissionsResult(3, arrayOf(), intArrayOf())
        assertEquals("refuse", interrupted.answer)
        assertEquals(listOf(first), pending)
        OnRequestPermissionsResultHelper.with(pending)!!.onRequestPermissionsResult(1, arrayOf("a", "b"), intArrayOf(granted, denied))
        assertEquals("refuse", first.answer)
        assertTrue(pending.isEmpty())
        // with(null) returns null, hence the !! on each call above.
        assertNull(OnRequestPermissionsResultHelper.with(null))
    }

    @Test
    fun photoAdapterKeepsItsAddTileLastWhileAddingIsOn() {
        val screen = open(LoginActivity::class.java)
        val rv = RecyclerView(screen)
        var added = false
        // The grid allows 2 photos and starts with one path, so the add tile follows it.
        val adapter = SelectPhotoRecyclerViewAdapter(screen, rv, 2, R.mipmap.cpsc_sc, arrayListOf(File(app.cacheDir, "a.jpg").path), View.OnClickListener { added = true })
        assertEquals(2, adapter.itemCount)
        assertEquals(123, adapter.getItemViewType(1))
        assertEquals(0, adapter.getItemViewType(0))
        val parent = FrameLayout(screen)
        val tile = adapter.createViewHolder(parent, 123).also { adapter.bindViewHolder(it, 1) }
        // The add tile hides its delete button and runs the given listener on click.
        assertEquals(View.GONE, tile.deleteIV!!.visibility)
        tile.iv!!.performClick()
        assertTrue(added)

        // Reaching the limit of 2 with addItem and turning enableAdd off leaves two photo rows and
        // no tile.
        adapter.addItem("b.jpg")
        adapter.enableAdd = false
        assertEquals(2, adapter.itemCount)
        val photo = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 0) }
        // Deleting a photo turns adding back on, so the count stays 2: one photo and the tile.
        photo.deleteIV!!.performClick()
        assertEquals(listOf("b.jpg"), adapter.data)
        assertTrue(adapter.enableAdd)
        assertEquals(2, adapter.itemCount)
    }
}
