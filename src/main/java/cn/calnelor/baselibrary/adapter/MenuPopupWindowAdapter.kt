/*
 * Shows each string of an array as one text row in a RecyclerView, inflating the same item layout
 * for every position. The array is a public var, so after replacing it the caller must call a
 * notify method for the list to redraw.
 */
package cn.calnelor.baselibrary.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.calnelor.baselibrary.R

class MenuPopupWindowAdapter(context: Context?, var data: Array<String>) : RecyclerView.Adapter<MenuPopupWindowAdapter.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_menu_popup_window_item, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv?.text = data[position]
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the item view has no view with id tv, in which case binding skips the text.
         */
        val tv = itemView?.findViewById<TextView>(R.id.tv)
    }
}
