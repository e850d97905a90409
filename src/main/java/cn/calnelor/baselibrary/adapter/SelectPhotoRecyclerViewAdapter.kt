/*
 * Lists photo file paths as thumbnails in a RecyclerView, with an add tile after the last photo
 * while enableAdd is true. Clicks on the add tile go to the caller's listener. Each photo's delete
 * icon carries its path as a tag, so this adapter's own onClick can remove that path from data and
 * bring the add tile back once the count drops below maxSelect. addItem appends a path the caller
 * has chosen.
 */
package cn.calnelor.baselibrary.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.support.annotation.DrawableRes
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.calnelor.baselibrary.R

class SelectPhotoRecyclerViewAdapter(context: Context?, rv: RecyclerView, val maxSelect: Int, @DrawableRes val addIcon: Int, var data: ArrayList<String>, val clickListener: View.OnClickListener) : RecyclerView.Adapter<SelectPhotoRecyclerViewAdapter.ViewHolder>(), View.OnClickListener {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * View type of the add tile; other positions use the default type 0 from super, so this only
     * needs to differ from 0.
     */
    private val addType = 123
    var enableAdd = true
        set(value) {
            field = value
            // the add tile comes or goes with it
            notifyDataSetChanged()
        }

    init {
        val defaultItemAnimator = DefaultItemAnimator().apply {
            addDuration = 1000
            removeDuration = 200
        }
        rv.itemAnimator = defaultItemAnimator
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_select_photo_item, parent, false))
    }

    override fun getItemCount(): Int {
        return if (enableAdd) {
            data.size + 1
        } else {
            data.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Views are recycled, so each branch resets the listener, visibility and tag that the
        // other branch sets.
        if (getItemViewType(position) == addType) {
            holder.iv?.setBackgroundResource(addIcon)
            holder.iv?.setOnClickListener(clickListener)
            holder.deleteIV?.setOnClickListener(null)
            holder.deleteIV?.visibility = View.GONE
            holder.deleteIV?.tag = null
        } else {
            // decodeFile returns null for an unreadable path, which leaves the thumbnail blank.
            val bitmap = BitmapFactory.decodeFile(data[position])
            holder.iv?.setImageBitmap(bitmap)
            holder.iv?.setOnClickListener(null)
            holder.deleteIV?.visibility = View.VISIBLE
            holder.deleteIV?.setOnClickListener(this)
            holder.deleteIV?.tag = data[position]
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 photos and enableAdd true, the count is 4 and position 3 is the add tile.
        return if (enableAdd && position == data.size) {
            addType
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.deleteIV) {
            val key = v.tag as String
            // The index is read before removal so that notifyItemRemoved targets the row that held
            // the path; with duplicate paths, the first match is removed.
            val index = data.indexOf(key)
            data.remove(key)
            notifyItemRemoved(index)
            if (data.size < maxSelect) {
                enableAdd = true
            }
        }
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val iv = itemView?.findViewById<ImageView>(R.id.iv)
        val deleteIV = itemView?.findViewById<ImageView>(R.id.deleteIV)
    }

    fun addItem(path: String){
        // Empty paths are ignored; the new row lands at data.size - 1, just before the add tile.
        if (!TextUtils.isEmpty(path)) {
            data.add(path)
            notifyItemInserted(data.size - 1)
        }
    }
}
