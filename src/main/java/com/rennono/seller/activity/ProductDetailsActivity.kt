/*
 * Shows one product's details as an image banner above a list of label/value rows drawn by
 * SettingItemAdapter. onCreate requires an "id" extra, fills the list with rows whose values are
 * empty, adds a divider and calls post. post sends the id with the user's token; on a success code
 * with data it rebuilds the same rows from the response and notifies the adapter. The progress
 * layout shows loading for each post and content on any reply. On error it shows an error view
 * whose retry goes back through refresh into post.
 */
package com.rennono.seller.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.MyPicasso
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.Common
import cn.calnelor.baselibrary.util.PostDataPrepareHandle

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.adapter.SettingItemAdapter
import com.rennono.seller.bean.ProductDetail
import com.rennono.seller.bean.SettingItem
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_product_details.*

import okhttp3.FormBody
import okhttp3.Request

class ProductDetailsActivity : AppBaseActivity() {

    /**
     * Shared with settingItemAdapter; post clears and refills this same instance, so
     * notifyDataSetChanged is enough for the adapter to see the new rows.
     */
    private lateinit var data: ArrayList<SettingItem>
    private lateinit var settingItemAdapter: SettingItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        mainTile.typeBack().set(R.string.product_details)

        // Only a guard, since the result is discarded: a missing id throws here during creation,
        // and post relies on that when it reads the same extra.
        intent.getStringExtra("id") ?: throw Exception("参数错误")

        data = ArrayList()
        // These rows follow the order post rebuilds: an empty SettingItem, five labelled values,
        // then the description. The list therefore keeps its shape before and after data arrives.
        data.add(SettingItem())
        data.add(SettingItem(getString(R.string.product_name), ""))
        data.add(SettingItem(getString(R.string.product_original_price), ""))
        data.add(SettingItem(getString(R.string.cooperation_price), ""))
        data.add(SettingItem(getString(R.string.valid_time), ""))
        data.add(SettingItem(getString(R.string.state), ""))
        val tipsContent = getString(R.string.product_description) + "："
        val foregroundColorSpanA = ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_textcolor_a))
        val foregroundColorSpanB = ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_textcolor_b))
        // With no content yet the text is just the label plus the full-width colon, so the second
        // span covers an empty range at its end.
        val spannableString = SpannableString("" + tipsContent + "")
        spannableString.setSpan(
            foregroundColorSpanA,
            0,
            tipsContent.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            foregroundColorSpanB,
            tipsContent.length,
            ("" + tipsContent + "").length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        data.add(SettingItem(spannableString))
        settingItemAdapter = SettingItemAdapter(this, data)
        rv.run {
            layoutManager = LinearLayoutManager(this@ProductDetailsActivity)
            adapter = settingItemAdapter
        }
        // Added once here; refresh only calls post, so retries do not stack dividers.
        rv?.addItemDecoration(
            object : DividerItemDecoration(this, DividerItemDecoration.VERTICAL) {}.also {
                // the divider drawable is required to exist
                it.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main)!!)
            }
        )

        post()
    }

    override fun refresh() {
        super.refresh()
        post()
    }

    /**
     * Called from onCreate and refresh; each call sends a fresh request tagged with this activity.
     */
    fun post() {
        progressL.showLoading()
        val formBody = FormBody.Builder()
            .add("id", intent.getStringExtra("id"))
            .build()
        // The token header carries whatever token UserManager holds when the request is built.
        val request = Request.Builder()
            .url(UrlConst.product_detail)
            .tag(this)
            .addHeader("token", UserManager.instance.token)
            .post(formBody)
            .build()
        OkHttpUtil.post(this, request, object : ResultCallBack<ProductDetail>() {
            override fun success(t: ProductDetail) {
                // showContent runs before the code check, so a non-success code or null data
                // leaves the empty rows visible rather than the error view.
                progressL.showContent()
                if (t.code == Code.SUCCESS.code) {
                    val data = t.data
                    if (data != null) {
                        val img = data.img
                        // The banner is set up and started only for a non-empty image list;
                        // otherwise it is left as it was.
                        if (img != null && img.isNotEmpty()) {
                            b.setImageLoader(PicassoImageLoader())
                            b.setImages(img)
                            b.start()
                        }
                        this@ProductDetailsActivity.data.clear()
                        this@ProductDetailsActivity.data.add(SettingItem())
                        this@ProductDetailsActivity.data.add(
                            SettingItem(getString(R.string.product_name), "${data.name}")
                        )
                        this@ProductDetailsActivity.data.add(
                            SettingItem(getString(R.string.product_original_price), "${data.product_price}")
                        )
                        this@ProductDetailsActivity.data.add(
                            SettingItem(getString(R.string.cooperation_price), "${data.realprice}")
                        )
                        // Both timestamps are formatted by Common.timeFormatB and joined by a
                        // hyphen, start first.
                        this@ProductDetailsActivity.data.add(
                            SettingItem(
                                getString(R.string.valid_time),
                                "${Common.timeFormatB(data.stime)}-${Common.timeFormatB(data.etime)}"
                            )
                        )
                        this@ProductDetailsActivity.data.add(
                            SettingItem(
                                getString(R.string.state),
                                "${PostDataPrepareHandle.getInstance().getSellerProductDetailStatus(data.status)}"
                            )
                        )

                        val tipsContent = getString(R.string.product_description) + "："
                        // A null content becomes an empty string, giving the same label-only text
                        // as the initial row.
                        val content = data.content ?: ""
                        val foregroundColorSpanA = ForegroundColorSpan(ContextCompat.getColor(this@ProductDetailsActivity, R.color.main_textcolor_a))
                        val foregroundColorSpanB = ForegroundColorSpan(ContextCompat.getColor(this@ProductDetailsActivity, R.color.main_textcolor_b))
                        val spannableString = SpannableString("" + tipsContent + content)
                        spannableString.setSpan(
                            foregroundColorSpanA,
                            0,
                            tipsContent.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        // This span starts where the label ends. For a label plus colon of 5
                        // characters and content "abc", the first span covers 0–5 and this one 5–8
                        // in the second colour.
                        spannableString.setSpan(
                            foregroundColorSpanB,
                            tipsContent.length,
                            ("" + tipsContent + content).length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        this@ProductDetailsActivity.data.add(SettingItem(spannableString))

                        // The row count and order match what was there before, but the whole list
                        // is redrawn.
                        settingItemAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun error(msg: String) {
                // Retry calls refresh, which runs the base refresh and then post.
                progressL.showError(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        refresh()
                    }
                })
            }

        })
    }

    /**
     * Plugs MyPicasso into the banner; post installs a new one each time images arrive.
     */
    class PicassoImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // Each item passed to setImages arrives here as path; anything but a non-null String
            // fails the cast and throws.
            val creator = MyPicasso.get().load(path as String)
            creator?.into(imageView)
        }

    }
}
