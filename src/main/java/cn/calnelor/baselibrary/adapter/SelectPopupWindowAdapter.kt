/*
 * Shows a replaceable, nullable array of strings as text rows in a RecyclerView. setData swaps the
 * array and redraws the whole list; a null array gives zero rows.
 */
package cn.calnelor.baselibrary.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.calnelor.baselibrary.R

class SelectPopupWindowAdapter(context: Context?, private var data: Array<String>?) : RecyclerView.Adapter<SelectPopupWindowAdapter.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_select_popup_window_item, parent, false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only reached when data is non-null, because a null array makes getItemCount return 0.
        holder.tv?.text = data!![position]
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val tv = itemView?.findViewById<TextView>(R.id.tv)
    }

    /**
     * Every visible row is rebound, whatever actually changed.
     */
    fun setData(data: Array<String>?) {
        this.data = data
        notifyDataSetChanged()
    }
}
