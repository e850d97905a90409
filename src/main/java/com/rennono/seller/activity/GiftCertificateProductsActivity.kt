/*
 * Lists gift certificate products in two pages, on sale and expired, each a
 * GiftCertificateProductsFragment of its own kind. The pages go through a MyFragmentPagerAdapter
 * set on vp, and tb is linked to vp. The title bar's search button opens a SearchDialogFragment
 * holding a third fragment of the search kind.
 */
package com.rennono.seller.activity

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.rennono.seller.R
import com.rennono.seller.adapter.MyFragmentPagerAdapter
import com.rennono.seller.fragment.GiftCertificateProducts
import com.rennono.seller.fragment.GiftCertificateProductsFragment
import com.rennono.seller.widget.SearchDialogFragment
import com.rennono.user.myapplication.AppBaseActivity

import kotlinx.android.synthetic.main.activity_gift_certificate_products.*

/**礼品劵商品列表界面*/
class GiftCertificateProductsActivity : AppBaseActivity(), GiftCertificateProductsFragment.OnFragmentInteractionListener {
    // Required by the fragments' listener interface; any Uri they send is ignored.
    override fun onGiftCertificateProductsFragmentInteraction(uri: Uri) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_certificate_products)
        mainTile.typeBackSearch().set(R.string.gift_certificate_products, View.OnClickListener {
            // A new dialog and a new fragment are made on each tap, so no search state carries
            // over between searches.
            val searchDialogFragment = SearchDialogFragment()
            searchDialogFragment.searchHint = getString(R.string.gift_certificate_products_search_hint)
            searchDialogFragment.fragment = GiftCertificateProductsFragment.newInstance("", "", GiftCertificateProducts.SEARCH)
            searchDialogFragment.show(supportFragmentManager, "search")
        })
        val pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager)
        // The order of the addFragment calls is the page order: on sale first, expired second.
        pagerAdapter.addFragment(GiftCertificateProductsFragment.newInstance("", "", GiftCertificateProducts.ON_SALE), getString(R.string.on_sale))
        pagerAdapter.addFragment(GiftCertificateProductsFragment.newInstance("", "", GiftCertificateProducts.HAVE_EXPIRED), getString(R.string.have_expired))
        vp.adapter = pagerAdapter
        tb.setViewPager(vp)
    }
}
