/*
 * Shows a settings list in a RecyclerView using three row shapes: a transparent spacer, a single
 * line of styled text, and a title row that adds an arrow or a value text from ViewStubs on first
 * use. getItemViewType maps each item's type to a view-type code, and onCreateViewHolder builds
 * the matching view from that code. onBindViewHolder then fills the row, keeping inflated stub
 * views on the holder so recycled rows reuse them. Long value text that contains Chinese is cut,
 * and the shorter text is written back into the item.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import cn.calnelor.baselibrary.util.DensityUtils
import cn.calnelor.baselibrary.util.RegexUtils

import com.rennono.seller.R
import com.rennono.seller.bean.SettingItem

class SettingItemAdapter(val context: Context?, val data:List<SettingItem>) : RecyclerView.Adapter<SettingItemAdapter.ViewHolder>() {
    /**
     * Custom view-type codes for spacer and text-only rows; every other row gets the default code
     * from super, which is 0, so these values must stay different from it.
     */
    private val itemDividerType = 292
    private val itemOnlyTextViewType = 293
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == itemDividerType) {
            val view = View(context)
            // The spacer's height comes from a dimension resource; context must be non-null here
            // or the `!!` throws.
            val height = context!!.resources.getDimension(R.dimen.main_divider_height_b).toInt()
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height)
            view.layoutParams = layoutParams
            view.setBackgroundColor(Color.TRANSPARENT)
            return ViewHolder(view)
        }else if(viewType==itemOnlyTextViewType){
            return ViewHolder(layoutInflater.inflate(R.layout.view_setting_item_only_textview,parent,false))
        }
        return ViewHolder(layoutInflater.inflate(R.layout.view_setting_item,parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(data[position].type== SettingItem.Type.DIVIDER){
            itemDividerType
        }else if(data[position].type== SettingItem.Type.ONLY_TEXT){
            itemOnlyTextViewType
        }else{
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Spacer rows have no content to bind.
        if (getItemViewType(position)== itemDividerType) {
        } else if (getItemViewType(position)== itemOnlyTextViewType) {
            holder.titleTV?.text = item.leftSpannableString
        } else {
            holder.titleTV?.text = item.leftText
            when (item.type) {
                SettingItem.Type.LEFTTEXT_INTO -> {
                    if (holder.intoIV == null) {
                        // A ViewStub can be inflated only once, so the arrow is cached on the
                        // holder and later binds of that holder reuse it.
                        holder.intoIV = holder.imageViewVS?.inflate()?.findViewById<ImageView>(R.id.intoIV)
                    }
                    // A recycled holder may carry a hidden arrow and the value and icon of a
                    // right-text row, so the arrow is shown and the value cleared here.
                    holder.intoIV?.visibility = View.VISIBLE
                    holder.valueTV?.text = null
                    holder.valueTV?.setCompoundDrawables(null, null, null, null)
                }
                SettingItem.Type.LEFTTEXT_RIGHTTEXT -> {
                    // The arrow is null if this holder never showed an arrow row; otherwise it is
                    // hidden so a recycled arrow row does not keep it.
                    holder.intoIV?.visibility = View.GONE
                    if (holder.valueTV == null) {
                        holder.valueTV = holder.vs?.inflate()?.findViewById<TextView>(R.id.valueTV)
                    }
                    // The cut text is stored back into the item, and binding again gives the same
                    // result: 20 characters become 15 plus "..." (18), and cutting that to 15 plus
                    // "..." yields the same string.
                    item.rightText = getValueMaxLimitText(item.rightText)
                    holder.valueTV?.text = item.rightText
                    holder.valueTV?.setCompoundDrawables(null, null, null, null)
                    // Resets the 9dp icon padding that a recycled icon row may have left on this
                    // view.
                    holder.valueTV?.setCompoundDrawablePadding(0)
                }
                SettingItem.Type.LEFTTEXT_RIGHTTEXTICON -> {
                    holder.intoIV?.visibility = View.GONE
                    if (holder.valueTV == null) {
                        holder.valueTV = holder.vs?.inflate()?.findViewById<TextView>(R.id.valueTV)
                    }
                    item.rightText = getValueMaxLimitText(item.rightText)
                    holder.valueTV?.text = item.rightText
                    // `setCompoundDrawables` draws with the drawable's own bounds, so they are set
                    // from its minimum size first; a missing resource or null context throws here.
                    val drawable:Drawable = ContextCompat.getDrawable(context!!,item.rightTextDrawableRight)!!
                    drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    holder.valueTV?.setCompoundDrawables(null, null, drawable, null)
                    holder.valueTV?.setCompoundDrawablePadding(DensityUtils.dp2px(context,9f))
                }
                else -> {
                }
            }
        }
    }

    // Shortens long values containing Chinese characters and appends "..."
    private fun getValueMaxLimitText(text:String?):String?{
        // Example: a 16-character value that contains Chinese becomes its first 15 characters plus
        // "..."; text without Chinese is returned unchanged at any length, and null stays null.
        if(text!=null&&text.length>valueMaxLimitLength&&RegexUtils.isContainsChinese(text)){
            return  ""+text.substring(0,valueMaxLimitLength)+"..."
        }
        return text
    }

    /**
     * Character limit used by getValueMaxLimitText.
     */
    private val valueMaxLimitLength = 15
    /**
     * The title and both stubs are looked up once per inflated view; intoIV and valueTV stay null
     * until their stub is inflated during binding.
     */
    inner class ViewHolder(itemView:View?):RecyclerView.ViewHolder(itemView){
        val titleTV = itemView?.findViewById<TextView?>(R.id.titleTV)
        val vs = itemView?.findViewById<ViewStub?>(R.id.vs)
        val imageViewVS = itemView?.findViewById<ViewStub?>(R.id.imageViewVS)
        var intoIV:ImageView ? =null
        var valueTV:TextView ?=null
    }
}
