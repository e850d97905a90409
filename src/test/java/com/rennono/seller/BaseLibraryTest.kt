/*
 * Exercises base-library helpers directly rather than through a screen: the map-app chooser, the
 * menu and select popups, two custom drawn widgets, file saving, formatting helpers, the contact
 * dialog, the full log-off and the content-state interface. Most tests open LoginActivity only to
 * get a host activity and window. They then call the helper and check toasts, started intents,
 * pixels or view states.
 */
package com.rennono.seller

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import cn.calnelor.baselibrary.contentState.ContentStateB
import cn.calnelor.baselibrary.helper.ServerContact
import cn.calnelor.baselibrary.manager.FileManager
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.map.Marker
import cn.calnelor.baselibrary.util.Common
import cn.calnelor.baselibrary.util.RecyclerViewUtil
import cn.calnelor.baselibrary.widget.Progress
import cn.calnelor.baselibrary.widget.RightNumberTextView
import cn.calnelor.baselibrary.widget.popupWindow.MenuPopupWindow
import cn.calnelor.baselibrary.widget.popupWindow.SelectPopupWindow
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.progressactivity.ProgressFrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The base library's calls that no screen makes yet. */
class BaseLibraryTest : SellerTestBase() {

    /**
     * The marker chooser and both popups keep their rows in a RecyclerView with id rv inside the
     * content view.
     */
    private fun rvOf(popup: PopupWindow) = popup.contentView.findViewById<RecyclerView>(R.id.rv)

    @Test
    fun markerChoosesAMapAppAndToastsWhenNoneIsInstalled() {
        val screen = open(LoginActivity::class.java)
        // With checkActivities(true), starting an intent that no installed app handles fails, so
        // choosing row 0 ends in the error toast; the popup is dismissed anyway.
        shadowOf(app).checkActivities(true)
        val marker = Marker(screen)
        marker.select(screen.window.decorView, "小店", "文三路", "seller", "30.27", "120.15")
        val popup = marker.popupWindow!!
        assertTrue(popup.isShowing)
        await("rows") { rvOf(popup).childCount == 2 }
        tap(rvOf(popup).getChildAt(0))
        assertEquals(string(R.string.open_baidumap_marker_error), toast())
        assertFalse(popup.isShowing)
        // Calling amapMarker directly reaches the same no-app path, with its own toast.
        marker.amapMarker("seller", "小店", "30.27", "120.15")
        assertEquals(string(R.string.open_amap_marker_error), toast())

        // With checking off the start succeeds. The data URI carries the location as "lat,lng",
        // plus the title, the content and traffic=on, as query parameters.
        shadowOf(app).checkActivities(false)
        marker.select(screen.window.decorView, "滨江店", "江南大道", "seller", "30.21", "120.21")
        await("rows") { rvOf(marker.popupWindow!!).childCount == 2 }
        tap(rvOf(marker.popupWindow!!).getChildAt(0))
        val place = shadowOf(app).nextStartedActivity.data!!
        assertEquals(listOf("30.21,120.21", "滨江店", "江南大道", "on"), listOf("location", "title", "content", "traffic").map { place.getQueryParameter(it) })
    }

    @Test
    fun popupWindowsListTheirDataAndReportTaps() {
        val screen = open(LoginActivity::class.java)
        var tapped = -1
        val listener = object : RecyclerViewUtil.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                tapped = position
            }
        }
        // Size is measured at construction, so width and height are positive before the menu is
        // shown.
        val menu = MenuPopupWindow(screen, arrayOf("编辑", "删除"), listener)
        assertTrue(menu.mWidth > 0 && menu.mHeight > 0)
        menu.showAsDropDown(screen.window.decorView)
        await("menu rows") { rvOf(menu).childCount == 2 }
        // Tapping the second row reports position 1 through the listener.
        tap(rvOf(menu).getChildAt(1))
        assertEquals(1, tapped)

        val select = SelectPopupWindow(screen, arrayOf("男"), listener, true)
        select.showAtLocation(screen.window.decorView, 0, 0, 0)
        // Setting two items and then null still leaves two rows, so a null assignment is ignored
        // rather than clearing the list.
        select.data = arrayOf("男", "女")
        select.data = null
        await("select rows") { rvOf(select).childCount == 2 }
        assertEquals("女", (rvOf(select).getChildAt(1) as TextView).text.toString())
        // The cancel text is the content view's second child, and tapping it dismisses the popup.
        val cancel = (select.contentView as android.view.ViewGroup).getChildAt(1) as TextView
        assertEquals(string(R.string.cancel), cancel.text.toString())
        cancel.performClick()
        assertFalse(select.isShowing)
    }

    /**
     * Lays the view out at the given size and draws it into a new ARGB bitmap so single pixels can
     * be checked.
     */
    private fun draw(view: View, width: Int, height: Int): Bitmap {
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun widgetsDrawTheirProgressAndBadge() {
        val progress = Progress(app)
        // With 30 of 100 on a 200-pixel bar, x=30 lies inside the filled share (30% of 200 is 60)
        // and x=120 beyond it. The filled part takes the second colour, yellow, and the rest stays
        // transparent.
        progress.setProgress(30.0, 100.0, false, Color.RED, Color.YELLOW)
        val bar = draw(progress, 200, 40)
        assertEquals(Color.YELLOW, bar.getPixel(30, 20))
        assertEquals(Color.TRANSPARENT, bar.getPixel(120, 20))

        val badge = RightNumberTextView(app)
        badge.setNumber(3)
        // A badge showing 3 paints red near its top-left corner.
        assertEquals(Color.RED, draw(badge, 100, 40).getPixel(5, 5))
    }

    @Test
    fun fileManagerSavesStreamsAndBitmaps() {
        val dir = File(app.cacheDir, "saved")
        // The test does not create the saved directory, so saveFile must make it and return true.
        assertTrue(FileManager.instance.saveFile(dir, "a.txt", "内容".byteInputStream()))
        assertEquals("内容", File(dir, "a.txt").readText())
        val path = FileManager.instance.saveBitmap(app, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888))!!
        // saveBitmap returns a path ending in .JPEG, and the decoded image keeps its width of 4.
        assertTrue(path.endsWith(".JPEG"))
        assertEquals(4, BitmapFactory.decodeFile(path).width)
    }

    @Test
    fun commonFormatsAndVersion() {
        assertEquals(1, Common.getVersionCode(app))
        assertEquals("1.0", Common.getVersionName(app))
        // moneyFormat groups thousands with commas and keeps at most two decimals: 1234.567 gives
        // 1,234.57, while 1234.0 keeps its single zero.
        assertEquals("1,234.0", Common.moneyFormat(1234.0))
        assertEquals("1,234.57", Common.moneyFormat(1234.567))
        // mixtureColor scales the alpha: input alpha 0 is taken as 0xFF, so 255 × 0.5 gives 0x7F,
        // while an alpha of 0x80 gives 128 × 0.5 = 0x40.
        assertEquals(0x7F3366CC, Common.mixtureColor(0x3366CC, 0.5f))
        assertEquals(0x403366CC, Common.mixtureColor(0x803366CC.toInt(), 0.5f))
        val noon = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 12:05:06").time
        // timeFormat uses the same pattern as the parser; timeFormatB gives a dotted
        // year.month.day form.
        assertEquals("2026-03-04 12:05:06", Common.timeFormat(noon))
        assertEquals("2026.03.04", Common.timeFormatB(noon))
    }

    @Test
    fun serverContactDialogTakesAStyle() {
        // The dialog takes a style resource and is titled with the contact hint.
        ServerContact().openDialog(open(LoginActivity::class.java), R.style.MyDatePickerDialogTheme)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(string(R.string.hint_contact_server), shadowOf(dialog).title.toString())
    }

    @Test
    fun logOffCClearsTheStoredLoginAndEndsEveryScreen() {
        login()
        val screens = listOf(open(MainActivity::class.java), open(LoginActivity::class.java))
        // logOffC removes the stored token and finishes every open activity, here both
        // MainActivity and LoginActivity.
        UserManager.instance.logOffC()
        assertEquals(null, prefs().getString("token", null))
        assertTrue(screens.all { it.isFinishing })
    }

    @Test
    fun contentStateBShowsLoadingContentEmptyAndError() {
        val screen = open(LoginActivity::class.java)
        // A refresh layout and a progress layout with one content child are built by hand to drive
        // the default ContentStateB methods.
        val srl = SmartRefreshLayout(screen, null)
        val progressL = ProgressFrameLayout(screen)
        val content = View(screen)
        progressL.addView(content)
        val state = object : ContentStateB {}
        // Beginning a refresh disables pull-to-refresh and hides the content.
        state.onBeginRefresh(srl, progressL)
        assertFalse(srl.isEnabled)
        assertEquals(View.GONE, content.visibility)
        // An empty result re-enables refresh and adds a second child, the empty-data text.
        state.onPostSuccessAfterDataHandle(srl, progressL, true)
        assertTrue(srl.isEnabled)
        assertEquals(string(R.string.empty_data), (progressL.getChildAt(1) as TextView).text.toString())
        var retried = false
        // On error, clicking that second child calls refresh on the given interface, which is how
        // a retry is wired.
        state.onPostError(srl, progressL, true, object : cn.calnelor.baselibrary.BaseUserInterface {
            override fun login() {}
            override fun refresh() { retried = true }
            override fun toast(string: String?) {}
        })
        progressL.getChildAt(1).performClick()
        assertTrue(retried)
        // A non-empty result removes the extra child and shows the content again.
        state.onPostSuccessAfterDataHandle(srl, progressL, false)
        assertEquals(1, progressL.childCount)
        assertEquals(View.VISIBLE, content.visibility)
    }
}
