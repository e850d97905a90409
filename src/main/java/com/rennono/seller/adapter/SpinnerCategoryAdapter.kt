/*
 * Adapts category beans to spinner rows using the platform's one-line list layout. Recycled rows
 * are reused through a ViewHodler kept in each row's tag, which holds the text view and the bean
 * the row shows.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.rennono.seller.bean.CategoryList

/**
 * Category rows for the upload form's spinner; each row's tag is its ViewHodler.
 */
class SpinnerCategoryAdapter(context: Context, private val data: List<CategoryList.DataBean>) : BaseAdapter() {
    private val layoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): CategoryList.DataBean = data[position]

    /**
     * The position doubles as the id, so an id follows the slot rather than the category.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a newly inflated row gets a holder here; a recycled convertView already carries one
        // from an earlier call.
        val view = convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false).apply {
            tag = ViewHodler(findViewById(android.R.id.text1))
        }
        val viewHodler = view.tag as ViewHodler
        // Storing the bean lets code that holds a row read which category it shows.
        viewHodler.bean = data[position]
        viewHodler.tv.text = data[position].name
        return view
    }

    class ViewHodler(val tv: TextView) {
        @JvmField
        var bean: CategoryList.DataBean? = null
    }
}
