package com.rennono.seller.activity.webView

import android.os.Bundle

import com.rennono.seller.R
import com.rennono.user.myapplication.AppBaseActivity

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
class WebViewActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        mainTile.typeBack().set(intent.getStringExtra("title") ?: "")
        wv.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
