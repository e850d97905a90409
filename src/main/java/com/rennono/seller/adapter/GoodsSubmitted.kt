/*
 * Lists submitted products in a RecyclerView, binding each ProductList.DataBean into a row with
 * one image and six labelled text fields. onBindViewHolder reads the entry at the position and
 * passes each field to one of two helpers. Both helpers prefix a localized label with a full-width
 * colon and tint only the value. The state row gets both its text and its colour from
 * PostDataPrepareHandle, while the other rows use a colour resource. Context must be non-null when
 * rows are bound.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.calnelor.baselibrary.MyPicasso
import cn.calnelor.baselibrary.util.Common
import cn.calnelor.baselibrary.util.PostDataPrepareHandle

import com.rennono.seller.R
import com.rennono.seller.bean.ProductList

class GoodsSubmitted(context: Context?, data: List<ProductList.DataBean>) : RecyclerView.Adapter<GoodsSubmitted.ViewHolder>() {

    var context: Context? = context

    /**
     * Replacing this list does not redraw rows, since nothing here calls a notify method.
     */
    var data: List<ProductList.DataBean> = data

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(this.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_goods_submitted_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(data[position]) {
            // Only the first image is shown. A null or empty list clears iv, and any load still
            // pending for it, that a recycled holder may carry.
            if (null != img && img.isNotEmpty()) MyPicasso.get().load(img[0])?.into(holder.iv)
            else holder.iv?.let {
                MyPicasso.get().picasso.cancelRequest(it)
                it.setImageDrawable(null)
            }
            // Prefixing an empty string turns null into "null", which the helper replaces with an
            // empty string. The same holds for every field built this way.
            setSpannableString(R.string.product_name, "" + name, holder.productNameTV)
            setSpannableString(R.string.shop_discount, "" + product_price, holder.productDiscountTV)
            setSpannableString(R.string.cooperation_price_b, "$realprice", holder.cooperationPriceTV)
            // The colour from PostDataPrepareHandle is passed as a colour value rather than a
            // resource id, so it goes to setSpannableStringB.
            setSpannableStringB(R.string.state, "${PostDataPrepareHandle.getInstance().getSellerProductDetailStatus(status)}", holder.stateTV, PostDataPrepareHandle.getInstance().getSellerProductDetailStatusColor(status))
            // Set on every bind, so the description stays at two lines with a trailing ellipsis
            // however long content is.
            holder.productDescriptionTV?.maxLines = 2
            holder.productDescriptionTV?.ellipsize = TextUtils.TruncateAt.END
            setSpannableString(R.string.product_description, "" + content, holder.productDescriptionTV)
            setSpannableString(R.string.valid_time, "" + Common.timeFormatB(stime) + "-" + Common.timeFormatB(etime), holder.validTimeTV)
        }
    }

    /**
     * Here color is a resource id, resolved through ContextCompat and defaulting to
     * main_textcolor_a. With a five-character label the prefix is six characters long, so the span
     * covers index 6 to the end and only the value is coloured.
     */
    fun setSpannableString(@StringRes title: Int, value: String, v: TextView?, @ColorRes color: Int = R.color.main_textcolor_a) {
        val s = "${context!!.resources.getString(title)}："
        val value = if ("null" == value) "" else value
        val span = ForegroundColorSpan(ContextCompat.getColor(context!!, color))
        val s2 = SpannableString("$s$value")
        s2.setSpan(span, s.length, "$s$value".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        v?.let {
            it.text = s2
        }
    }

    /**
     * Same layout as setSpannableString, but color goes to ForegroundColorSpan as it is given. A
     * resource id passed here would be read as the colour itself.
     */
    fun setSpannableStringB(@StringRes title: Int, value: String, v: TextView?, color: Int) {
        val s = "${context!!.resources.getString(title)}："
        val value = if ("null" == value) "" else value
        val span = ForegroundColorSpan(color)
        val s2 = SpannableString("$s$value")
        s2.setSpan(span, s.length, "$s$value".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        v?.let {
            it.text = s2
        }
    }

    //    状态1:待审核 2:已通过 3:未通过 4:失效
    fun getSellerProductDetailStatus(status: Int): String {
        // Any status outside 1 to 4 yields an empty string.
        return when (status) {
            1 -> "待审核"
            2 -> "已通过"
            3 -> "未通过"
            4 -> "失效"
            else -> ""
        }
    }

    /**
     * Views are looked up once per holder. Any id missing from the layout leaves its field null,
     * and the matching write in onBindViewHolder is then skipped.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView? = itemView?.findViewById(R.id.iv)
        val productNameTV: TextView? = itemView?.findViewById(R.id.productNameTV)
        val productDiscountTV: TextView? = itemView?.findViewById(R.id.productDiscountTV)
        val cooperationPriceTV: TextView? = itemView?.findViewById(R.id.cooperationPriceTV)
        val stateTV: TextView? = itemView?.findViewById(R.id.stateTV)
        val productDescriptionTV: TextView? = itemView?.findViewById(R.id.productDescriptionTV)
        val validTimeTV: TextView? = itemView?.findViewById(R.id.validTimeTV)
    }
}
