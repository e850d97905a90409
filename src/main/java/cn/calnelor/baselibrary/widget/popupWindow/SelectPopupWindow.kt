/*
 * Builds a full-width select popup that lists strings in a vertical RecyclerView with dividers,
 * forwards row taps to the given listener, and can add a cancel row that dismisses it. The list
 * constructor fills the layout passed to BasePopupWindow, stores the data, inflates the ViewStub
 * only when cancel is wanted, then creates the adapter from the stored array. Later changes go
 * through the data property, which replaces the array and pushes it into the adapter.
 */
package cn.calnelor.baselibrary.widget.popupWindow

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import cn.calnelor.baselibrary.R
import cn.calnelor.baselibrary.adapter.SelectPopupWindowAdapter
import cn.calnelor.baselibrary.util.RecyclerViewUtil

class SelectPopupWindow(context: Context?, @LayoutRes layoutId: Int) : BasePopupWindow(context, true, true, layoutId, ViewGroup.LayoutParams.MATCH_PARENT) {
    private var rv: RecyclerView? = null
    private var vs: ViewStub? = null
    private var showCancel = false

    constructor(context: Context?, data: Array<String>?, listener: RecyclerViewUtil.OnItemClickListener, showCancel: Boolean) : this(context, R.layout.view_select_popup_window) {
        rv = view.findViewById(R.id.rv)
        vs = view.findViewById(R.id.vs)
        this.showCancel = showCancel
        // the adapter does not exist yet, so the setter is bypassed here
        mData = data

        if (showCancel) {
            vs?.apply {
                // The stub is inflated only when showCancel is true, so otherwise the cancel row
                // never enters the view hierarchy.
                val view = inflate()
                view?.apply {
                    val tv: TextView? = findViewById(R.id.tv)
                    tv?.text = context?.getString(R.string.cancel)
                    tv?.setOnClickListener {
                        dismiss()
                    }
                }
            }
        }
        val manager = LinearLayoutManager(context)
        adapter = SelectPopupWindowAdapter(context, mData)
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
    }

    private var mData: Array<String>? = null

    var data: Array<String>?
        get() = mData
        set(value) {
            // Assigning null is ignored, so the previous array and the adapter contents stay as
            // they were.
            value?.apply {
                mData = value
                adapter.setData(mData)
            }
        }
    /**
     * Only the list constructor assigns this, so the data setter relies on that constructor having
     * run.
     */
    private lateinit var adapter: SelectPopupWindowAdapter

}
