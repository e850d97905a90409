/*
 * Drives the product upload screen against the local backend. Categories load first; the photo
 * tile asks for a permission and then for a gallery pick, and the picked images come back shrunk.
 * An end date is chosen, and a submit without a name is rejected without reaching the backend. The
 * full submit then adds a product that the backend lists with status 0 and that the goods list
 * shows as waiting for review.
 */
package com.rennono.seller

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import cn.calnelor.baselibrary.adapter.SelectPhotoRecyclerViewAdapter
import com.rennono.seller.activity.GoodsSubmittedActivity
import com.rennono.seller.activity.PruductUploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

/** Product upload, ending in the goods list. */
class UploadJobTest : SellerTestBase() {

    /**
     * Writes a 1600×1200 PNG into the cache directory and returns its file URI. It is large enough
     * that the picker has to scale it down.
     */
    private fun photo(name: String): Uri {
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * The backend's status-0 product list, page 1. Its length is compared before and after a
     * submit.
     */
    private fun products() = backend("product/list", "status" to "0", "page" to "1").getJSONArray("data")

    @Test
    fun twoPickedPhotosAndTheFormBecomeAProductWaitingForReview() {
        login()
        val upload = open(PruductUploadActivity::class.java)
        val spinner = upload.findViewById<Spinner>(R.id.productTypeS)
        // The form is usable once the three categories have filled the spinner.
        await("categories") { spinner.adapter?.count == 3 }
        upload.findViewById<View>(R.id.submit).performClick()
        // A submit before any photo is picked stops at the photo toast.
        assertEquals(string(R.string.please_select_photo), toast())

        val photos = upload.findViewById<RecyclerView>(R.id.photoRV)
        // With no photos, the list holds only the add tile.
        await("the add tile") { photos.childCount == 1 }
        photos.getChildAt(0).findViewById<View>(R.id.iv).performClick()
        val asked = shadowOf(upload).lastRequestedPermission
        shadowOf(upload).nextStartedActivityForResult
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val pick = shadowOf(upload).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Two images are returned through ClipData, the way a multiple pick returns them.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", photo("a.png")).apply { addItem(ClipData.Item(photo("b.png"))) } }
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, picked)
        val adapter = photos.adapter as SelectPhotoRecyclerViewAdapter
        assertEquals(2, adapter.data.size)
        assertEquals(2, adapter.itemCount)
        adapter.data.forEach {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(it, bounds)
            // Each stored file is the compressed copy. A 1600×1200 image scaled by 800/1600 gives
            // a width of 800, so the compress config's longest side must be 800.
            assertEquals(800, bounds.outWidth)
        }

        upload.findViewById<View>(R.id.endTimeTV).performClick()
        val inTenDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Sets the date picker to ten days from today and confirms it.
            updateDate(inTenDays.get(Calendar.YEAR), inTenDays.get(Calendar.MONTH), inTenDays.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val count = products().length()
        type(upload.findViewById(R.id.productPriceET), "99")
        type(upload.findViewById(R.id.cooperationPriceET), "79")
        upload.findViewById<View>(R.id.submit).performClick()
        // Price and end date are filled but the name is empty, so the name toast appears and the
        // product count stays the same.
        await("the name check") { toast() == "请输入商品名称" }
        assertEquals(count, products().length())

        type(upload.findViewById(R.id.productNameET), "新品蛋糕")
        upload.findViewById<View>(R.id.submit).performClick()
        // A successful upload finishes the screen with RESULT_OK.
        await("the upload") { upload.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        // The newest product comes first in the list.
        val added = products().getJSONObject(0)
        assertEquals("新品蛋糕", added.getString("name"))
        assertEquals(2, added.getJSONArray("img").length())
        // etime is in milliseconds and holds the end of the chosen day, 23:59:59 in the local time
        // zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(inTenDays.time) + " 23:59:59",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(added.getLong("etime")))

        val goods = open(GoodsSubmittedActivity::class.java)
        // The fragment, its view or its list may not exist yet; the elvis operator yields 0 until
        // the first row is shown.
        await("the list") { goods.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0 > 0 }
        val first = goods.supportFragmentManager.fragments[0].view!!.findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        assertTrue(first.findViewById<TextView>(R.id.productNameTV).text.endsWith("新品蛋糕"))
        assertEquals("状态：待审核", first.findViewById<TextView>(R.id.stateTV).text.toString())
    }
}
