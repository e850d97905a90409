/*
 * Covers the home screen: its six-tile grid and buttons, settling a code that is typed or scanned
 * from a picked photo, the contact dialog, and the version check with its update dialog and
 * download service. Balances are compared with the backend figure before and after each action.
 * Backend.SETTINGS controls what the version check reports, and it is deleted at the end so that
 * later tests see no newer version.
 */
package com.rennono.seller

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.calnelor.baselibrary.activity.MyCaptureActivity
import cn.calnelor.baselibrary.manager.UpdateManager
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.service.MainService
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.rennono.seller.activity.DataStatisticsActivity
import com.rennono.seller.activity.GiftCertificateProductsActivity
import com.rennono.seller.activity.GoodsSubmittedActivity
import com.rennono.seller.activity.IWantToLeavingAMessageActivity
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.activity.SettingActivity
import com.rennono.seller.activity.TradingQueryActivity
import com.rennono.seller.activity.WithDrawalActivity
import com.rennono.seller.activity.WithdrawalLogActivity
import host.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.io.FileOutputStream

/** Home, settle, scan, contact, update. */
class HomeJobsTest : SellerTestBase() {

    /**
     * Opens the home screen and waits for all six tiles to be laid out, since the tests tap them
     * by position.
     */
    private fun home(): MainActivity {
        val main = open(MainActivity::class.java)
        await("the grid") { main.findViewById<RecyclerView>(R.id.rv).childCount == 6 }
        return main
    }

    private fun balanceTV(main: MainActivity) = main.findViewById<TextView>(R.id.balanceTV)

    /**
     * The label must read a yen sign followed by the balance's default Double text, exactly as
     * balance() returns it.
     */
    private fun showsBalance(main: MainActivity) = await("balance") { balanceTV(main).text.toString() == "¥${balance()}" }

    @Test
    fun homeGridAndButtonsOpenTheirScreensOnceLoggedIn() {
        var main = home()
        // Before login, a tile tap leads to the login screen instead of the tile's own screen.
        tap(main.findViewById<RecyclerView>(R.id.rv).getChildAt(0))
        next(LoginActivity::class.java)

        login()
        main = home()
        showsBalance(main)
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        // After login, each tile in grid order starts its own screen.
        listOf(TradingQueryActivity::class.java, GiftCertificateProductsActivity::class.java, GoodsSubmittedActivity::class.java,
            DataStatisticsActivity::class.java, WithdrawalLogActivity::class.java, IWantToLeavingAMessageActivity::class.java)
            .forEachIndexed { position, screen ->
                tap(rv.getChildAt(position))
                assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
            }
        main.findViewById<View>(R.id.withdrawalTV).performClick()
        assertEquals(WithDrawalActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.mainRightCL).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Back is consumed: it sends a HOME-category intent to show the launcher and leaves the
        // activity running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)

        // A withdrawal made directly on the backend lowers the balance, and pulling the refresh
        // layout down must show the new figure.
        backend("capital/withdrawals/add", "money" to "1", "payType" to "1", "msg" to "")
        drag(main.findViewById(R.id.srl), 300f)
        showsBalance(main)

        // Logging off resets the label to ¥0.00 at once.
        UserManager.instance.logOff()
        assertEquals("¥0.00", balanceTV(main).text.toString())
    }

    @Test
    fun typedCodeSettlesAndRaisesTheBalance() {
        login()
        val main = home()
        showsBalance(main)
        val before = balance()
        // Settling this code adds 50, e.g. 100.0 becomes 150.0. An unknown code gets the backend's
        // error toast and leaves the balance unchanged.
        main.findViewById<TextView>(R.id.settlementET).text = "GC1001"
        main.findViewById<View>(R.id.settlementB).performClick()
        await("settled") { toast() == string(R.string.settle_accounts_success) }
        assertEquals(before + 50, balance(), 0.001)
        showsBalance(main)

        main.findViewById<TextView>(R.id.settlementET).text = "NO-SUCH-CODE"
        main.findViewById<View>(R.id.settlementB).performClick()
        await("refusal") { toast() == "券码不存在" }
        assertEquals(before + 50, balance(), 0.001)
    }

    /**
     * Writes a 300×300 white PNG into the cache directory, with a QR code of the text when one is
     * given, and returns its file URI to be handed back as a picked image.
     */
    private fun png(name: String, text: String?): Uri {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            // BitMatrix is indexed [x, y]; each set module becomes a black pixel.
            for (x in 0 until 300) for (y in 0 until 300) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun scannedCodeFromAPickedPhotoSettles() {
        login()
        val main = home()
        // Camera permission is granted first so that the scan button starts capture for a result;
        // that intent is reused to open the capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.scanFL).performClick()
        val captureIntent = shadowOf(main).nextStartedActivityForResult.intent
        val capture = open(MyCaptureActivity::class.java, captureIntent)
        // The light toggle turns isOpen from false to true.
        assertFalse(capture.isOpen)
        capture.findViewById<View>(R.id.lightTV).performClick()
        assertTrue(capture.isOpen)

        capture.findViewById<View>(R.id.selectPhotoTV).performClick()
        val asked = shadowOf(capture).lastRequestedPermission
        // Anything already queued is drained, so that the null check below sees only what follows
        // the denied storage permissions, namely no pick.
        shadowOf(capture).nextStartedActivityForResult
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        assertNull(shadowOf(capture).peekNextStartedActivityForResult())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        capture.findViewById<View>(R.id.selectPhotoTV).performClick()
        val pick = shadowOf(capture).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A blank image yields the not-found toast, and the capture screen stays open for another
        // try.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, Intent().setData(png("blank.png", null)))
        assertEquals(string(R.string.hint_not_found_qr_code), toast())
        assertFalse(capture.isFinishing)

        // A readable code finishes the screen with result_type 1 and the text in result_string.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, Intent().setData(png("code.png", "GC1002")))
        assertTrue(capture.isFinishing)
        val result = shadowOf(capture).resultIntent
        assertEquals(1, result.getIntExtra("result_type", 0))
        assertEquals("GC1002", result.getStringExtra("result_string"))

        val before = balance()
        // Feeding that result back to the home screen settles the code, and this one adds 60.
        shadowOf(main).receiveResult(captureIntent, Activity.RESULT_OK, result)
        await("settled") { toast() == string(R.string.settle_accounts_success) }
        assertEquals(before + 60, balance(), 0.001)
    }

    @Test
    fun contactDialogDialsTheService() {
        val main = home()
        main.findViewById<View>(R.id.contactTV).performClick()
        // Confirming starts ACTION_DIAL, which opens the dialer with the number filled in rather
        // than placing the call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)
    }

    private fun updateDialog(): AlertDialog {
        // The dialog can appear after a network round trip, so the latest one is awaited until it
        // is showing.
        await("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun newerVersionOffersTheUpdateAndDownloadsIt() {
        var form = ""
        // A local server records the form the version check posts, which must begin with
        // versionCode and versionName.
        val versions = server { form = it }
        try {
            UpdateManager.instance.check(open(LoginActivity::class.java), "http://127.0.0.1:${versions.address.port}/", R.mipmap.ic_launcher)
            await("the version check") { form.isNotEmpty() }
            assertTrue(form, form.startsWith("versionCode=1&versionName=1.0&"))

            // The backend now reports version 2, and the doubled backslash written to the file
            // reaches the dialog as a line break.
            Backend.SETTINGS.writeText("versionCode=2\ndescrption=修复问题\\\\n优化体验\nforceUpdate=0\n")
            home()
            var dialog = updateDialog()
            assertEquals("修复问题\n优化体验", shadowOf(dialog).message.toString())
            // Accepting toasts the start of the download and starts MainService with DOWNLOAD. The
            // service is then built and started by hand.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(string(R.string.begin_download), toast())
            val download = shadowOf(app).nextStartedService
            assertEquals(MainService.DOWNLOAD, download.action)
            val started = Robolectric.buildService(MainService::class.java, download).create().startCommand(0, 1)
            val service = started.get()
            // The APK lands in the service's external downloads directory, under the file name
            // carried by the intent.
            val apk = File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), download.getStringExtra(MainService.EXTRA_KEY_FILENAME)!!)
            // Drains started activities until an install intent with the APK MIME type appears.
            await("the install") {
                generateSequence { shadowOf(app).nextStartedActivity }.any { it.type == "application/vnd.android.package-archive" }
            }
            assertEquals("update package", apk.readText())
            val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            assertTrue(notifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == string(R.string.download_success) })
            // A second start with EXTRA_KEY_IS_UPDATE false and start id 2 downloads again, and
            // its success notification uses id 2.
            started.withIntent(Intent(download).putExtra(MainService.EXTRA_KEY_IS_UPDATE, false)).startCommand(0, 2)
            await("the second download") {
                shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2)
                    ?.extras?.getCharSequence(Notification.EXTRA_TEXT) == string(R.string.download_success)
            }
            val restarted = Robolectric.buildService(MainService::class.java).create().get()
            // A null intent makes the service stop itself.
            restarted.onStartCommand(null, 0, 1)
            assertTrue(shadowOf(restarted).isStoppedBySelf)

            // With forceUpdate=1, declining the dialog finishes the home screen.
            Backend.SETTINGS.writeText("versionCode=2\nforceUpdate=1\n")
            val main = home()
            dialog = updateDialog()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            idle()
            assertTrue(main.isFinishing)

            // With no settings file no dialog may appear; the sleep and idle give the check time
            // to answer before that is asserted.
            Backend.SETTINGS.delete()
            ShadowAlertDialog.reset()
            home()
            Thread.sleep(300)
            idle()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            // Stops the server and removes the settings file even on failure, so later tests see
            // no newer version.
            versions.stop(0)
            Backend.SETTINGS.delete()
        }
    }
}
