/*
 * Builds a wrap-content menu popup that shows an array of strings in a vertical RecyclerView with
 * drawable dividers and reports row taps to the given listener. The list constructor runs after
 * the primary constructor has passed the layout to BasePopupWindow. It wires the list, then
 * measures the inflated view with unspecified specs so callers can read its natural size from
 * mWidth and mHeight.
 */
package cn.calnelor.baselibrary.widget.popupWindow

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.calnelor.baselibrary.R
import cn.calnelor.baselibrary.adapter.MenuPopupWindowAdapter
import cn.calnelor.baselibrary.util.RecyclerViewUtil

/***
 *@功能 菜单PopupWindow
 */
class MenuPopupWindow(context: Context?, @LayoutRes layoutId: Int) : BasePopupWindow(context, false, false, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var rv: RecyclerView? = null
    private var data: Array<String>? = null
    private lateinit var adapter: MenuPopupWindowAdapter
    constructor(context: Context?, data: Array<String>, listener: RecyclerViewUtil.OnItemClickListener) : this(context, R.layout.view_menu_popup_window) {
        rv = view.findViewById(R.id.rv)
        this.data = data
        val manager = LinearLayoutManager(context)
        adapter = MenuPopupWindowAdapter(context, data)
        rv?.layoutManager = manager
        rv?.adapter = adapter
        //divider
        rv?.apply {
            val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            decoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_select_popup_window)!!)
            addItemDecoration(decoration)
        }
        val rvUtil = RecyclerViewUtil(context, rv)
        rvUtil.setOnItemClickListener(listener)

        //get the width and height of popup window
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Unspecified specs put no parent limit on the view, so it measures to whatever size its
        // rows ask for.
        view.measure(w, h)

        mHeight = view.measuredHeight
        mWidth = view.measuredWidth
    }

    /**
     * Both are set to 0 by the primary constructor before the list constructor body replaces them
     * with the measured size, so a popup built from only a layout id keeps 0.
     */
    var mWidth = 0
    var mHeight = 0
}
