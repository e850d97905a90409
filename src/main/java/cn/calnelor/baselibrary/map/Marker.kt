/*
 * Lets the user show a place in one of two map apps, chosen from a popup at the bottom of the
 * screen. select dismisses any earlier popup and builds a two-row SelectPopupWindow. Its click
 * handler sends row 0 to baidumapMarker with "lat,lng" and row 1 to amapMarker, then dismisses the
 * popup. Each launcher builds a scheme URI, logs it and starts an activity. When no app can handle
 * the URI, startActivity throws, and the catch shows a toast instead of crashing.
 */
package cn.calnelor.baselibrary.map

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Toast
import cn.calnelor.baselibrary.R
import cn.calnelor.baselibrary.util.RecyclerViewUtil
import cn.calnelor.baselibrary.widget.popupWindow.SelectPopupWindow
import com.rennono.user.myapplication.LLog

class Marker constructor(val context: Context) {
    var popupWindow: SelectPopupWindow? = null
    val tag: String = Marker::class.java.simpleName
    fun select(view: View, title: String, content: String, sourceApplication: String, lat: String, lng: String) {
        // The popup is built on each call, so that its rows send this call's place.
        popupWindow?.dismiss()
        // The order of the labels must match the positions 0 and 1 in the when below.
        val strings = arrayOf(context.getString(R.string.baidumap), context.getString(R.string.amap))
        popupWindow = SelectPopupWindow(context, strings, object : RecyclerViewUtil.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                when (position) {
                    0 -> baidumapMarker("$lat,$lng", title, content)
                    1 -> amapMarker(sourceApplication, title, lat, lng)
                }
                popupWindow?.dismiss()
            }
        }, true)
        popupWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    //百度地图打点
    fun baidumapMarker(location: String, title: String, content: String) {
        val intent = Intent()
        // Only the title and content are encoded; location is inserted raw, so the comma between
        // lat and lng is kept as-is.
        val url = "baidumap://map/marker?location=" + location + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content) + "&traffic=on"
        LLog.d(tag, url)
        intent.data = Uri.parse(url)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, context.getString(R.string.open_baidumap_marker_error), Toast.LENGTH_SHORT).show()
        }
    }

    //高德地图打点
    fun amapMarker(sourceApplication: String, poiname: String, lat: String, lon: String) {
        val intent = Intent("android.intent.action.VIEW")
        intent.addCategory("android.intent.category.DEFAULT")
        val uri = "androidamap://viewMap?sourceApplication=" + Uri.encode(sourceApplication) + "&poiname=" + Uri.encode(poiname) + "&lat=" + lat +
                "&lon=" + lon + "&dev=0"
        // With a package set, the intent resolves only to that app, so when the app is missing
        // startActivity throws and the toast below is shown.
        intent.setPackage("com.autonavi.minimap")
        LLog.d(tag, uri)
        intent.data = Uri.parse(uri)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, context.getString(R.string.open_amap_marker_error), Toast.LENGTH_SHORT).show()
        }

    }

}
