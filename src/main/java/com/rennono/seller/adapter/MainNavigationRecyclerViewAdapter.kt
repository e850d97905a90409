/*
 * Shows main-navigation entries as a RecyclerView of text views, each drawing the icon of the
 * MainNavigation at that position above its title.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rennono.seller.R
import com.rennono.seller.bean.MainNavigation

class MainNavigationRecyclerViewAdapter(val context: Context, var data: List<MainNavigation>) : RecyclerView.Adapter<MainNavigationRecyclerViewAdapter.ViewHolder>() {

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_main_navigation_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv?.apply {
            val drawable = ContextCompat.getDrawable(context, data[position].drawableRes)
            // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
            // minimum size first; with empty bounds the icon would not show.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // Only the top slot is filled, and the start, end and bottom slots are cleared.
            setCompoundDrawables(null, drawable, null, null)
            text = data[position].title
        }
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView? = itemView?.findViewById(R.id.tv)
    }
}
