/*
 * Shows gift certificates in a RecyclerView, one row per entry of data. onCreateViewHolder
 * inflates the row layout, and ViewHolder looks up its image and five text views once.
 * onBindViewHolder then fills those views from the entry at that position. Each text row is built
 * by setSpannableString as a localized label, then a full-width colon, then the value, and only
 * the value is tinted.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.calnelor.baselibrary.MyPicasso
import cn.calnelor.baselibrary.util.Common

import com.rennono.seller.R
import com.rennono.seller.bean.PticketList

class GiftCertificateProducts(context: Context?, data: ArrayList<PticketList.DataBean>) : RecyclerView.Adapter<GiftCertificateProducts.ViewHolder>() {
    companion object {
        val tag = "GiftCertificateProducts"
    }

    /**
     * Must be non-null by the time a row is bound, because setSpannableString dereferences it with
     * !!.
     */
    var context: Context? = context

    /**
     * Reassigning this list does not refresh the view by itself, since nothing here calls a notify
     * method.
     */
    var data: ArrayList<PticketList.DataBean> = data

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(this.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_gift_certificate_products_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(data[position]) {
            // Load the small variant: "_s" goes in before the file extension
            MyPicasso.get().load(
                    if (imgurl.contains(".")) {
                        // For example pic/a.jpg becomes pic/a_s.jpg, because the insert index is
                        // the position of the last dot.
                        StringBuilder(imgurl).apply {
                            insert(
                                    imgurl.lastIndexOf(".")
                                    , "_s"
                            )
                        }.toString()
                    } else {
                        imgurl
                    }
            )?.into(holder.iv)
            // Prefixing an empty string turns a null field into the text "null", which
            // setSpannableString then blanks out, so the row shows only its label.
            setSpannableString(R.string.gift_certificates_name, "" + title, holder.giftCertificatesNameTV)
            setSpannableString(R.string.type, "" + name, holder.typeTV)
            setSpannableString(R.string.shop_price, "¥" + product_price, holder.shopPriceTV)
            setSpannableString(R.string.cooperation_price_b, "¥" + real_price, holder.cooperationPriceTV)
            setSpannableString(R.string.valid_time, "" + Common.timeFormatB(stime) + "-" + Common.timeFormatB(etime), holder.validTimeTV)
        }
    }

    /**
     * The prefix is the label plus '：'. A four-character label gives a prefix of length 5, so the
     * colour span runs from 5 to the end and the label keeps the view's own colour.
     * INCLUSIVE_EXCLUSIVE makes the span grow with text inserted at its start, not its end. A null
     * v skips the write.
     */
    fun setSpannableString(@StringRes title: Int, value: String, v: TextView?) {
        val s = "${context!!.resources.getString(title)}："
        val value = if ("null" == value) "" else value
        val span = ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.main_textcolor_a))
        val s2 = SpannableString("$s$value")
        s2.setSpan(span, s.length, "$s$value".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        v?.let {
            it.text = s2
        }
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView? = itemView?.findViewById(R.id.iv)
        val giftCertificatesNameTV: TextView? = itemView?.findViewById(R.id.giftCertificatesNameTV)
        val typeTV: TextView? = itemView?.findViewById(R.id.typeTV)
        val shopPriceTV: TextView? = itemView?.findViewById(R.id.shopPriceTV)
        val cooperationPriceTV: TextView? = itemView?.findViewById(R.id.cooperationPriceTV)
        val validTimeTV: TextView? = itemView?.findViewById(R.id.validTimeTV)
    }
}
