/*
 * Stateless helpers sit in a companion object, so callers use them as Common.method() without an
 * instance. They cover this app's version code and name, screen size in pixels, date and money
 * formatting, rendering a ScrollView's content into a bitmap, and applying an alpha factor to a
 * color. Each method reads only its arguments, so no state is shared between calls.
 */
package cn.calnelor.baselibrary.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.annotation.FloatRange
import android.widget.ScrollView
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class Common {
    companion object {
        /**
         * When the package manager throws NameNotFoundException for this app's own package, the
         * exception is swallowed and 0 is returned.
         */
        fun getVersionCode(context: Context): Int {
            var versionCode = 0
            try {
                versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return versionCode
        }

        /**
         * On NameNotFoundException this returns an empty string instead of throwing.
         */
        fun getVersionName(context: Context): String {
            var versionName = ""
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return versionName
        }

        /**
         * The value is in raw pixels, not dp, and comes from the context's resource display
         * metrics.
         */
        fun getScreenWidth(context: Context): Int {
            val res = context.resources
            val dm = res.displayMetrics
            return dm.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            val res = context.resources
            val dm = res.displayMetrics
            return dm.heightPixels
        }

        /**
         * Formats epoch milliseconds in the device's default time zone; a new SimpleDateFormat per
         * call means no formatter instance is shared between threads.
         */
        fun timeFormat(time: Long?): String? {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)
        }

        fun timeFormatB(time: Long?): String? {
            return SimpleDateFormat("yyyy.MM.dd").format(time)
        }

        /**
         * Groups thousands, keeps at most two decimals and at least one, so 1234 gives 1,234.0 and
         * 1234.567 gives 1,234.57.
         */
        fun moneyFormat(money: Double): String {
            val formatter = DecimalFormat("#,###.##")
            formatter.minimumFractionDigits = 1
            return formatter.format(money)
        }

        fun screenshotScrollView(scrollView: ScrollView): Bitmap?{
            // The ScrollView's own height is only the visible viewport, so the child heights are
            // summed to size the bitmap for the full scrolled content.
            var h = 0
            val bitmap: Bitmap?
            // 获取ScrollView实际高度
            for (i in 0 until scrollView.childCount) {
                h += scrollView.getChildAt(i).height
                // Each child is given a white background so transparent areas are not captured as
                // transparent pixels; the change stays on the views after the call.
                scrollView.getChildAt(i)
                        .setBackgroundColor(
                                Color.WHITE)
            }
            // 创建对应大小的bitmap
            bitmap = Bitmap.createBitmap(scrollView.width, h,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            scrollView.draw(canvas)
            return bitmap
        }

        /**
         * 将颜色值与一个透明度结合得到一个新的颜色值
         * 比如：如果传的 color 值是不带透明度的，那么将会返回一个与不带透明度的 color 对应的带透明度的 color
         * 如果传的 color 值是带透明度的，那么将会返回一个新透明度作用后的颜色值
         */
        fun mixtureColor(color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
            var alpha = alpha
            // A color with a zero top byte is treated as opaque (255), not fully transparent, so
            // 0x336699 counts as alpha 255.
            val colorAlpha = if (color and -0x1000000 == 0) 255 else color ushr 24
            alpha *= colorAlpha.toFloat()
            // The RGB bits are kept and the top byte is replaced: 0x80FF0000 with alpha 0.5 gives
            // 128*0.5=64, which yields 0x40FF0000.
            return color and 0x00ffffff or (alpha.toInt() shl 24)
        }
    }
}
