/*
 * Shows the seller's submitted goods as five GoodsSubmittedFragment tabs, one for each
 * GoodsSubmitted status, and offers a search dialog that hosts a further fragment in SEARCH mode.
 * onCreate sets up the title bar's search action, fills MyFragmentPagerAdapter, binds it to vp and
 * tb, and sets a click handler that opens PruductUploadActivity for a result. When that launch
 * returns RESULT_OK under REQUEST_CODE_ADD, onActivityResult recreates the activity so that
 * onCreate runs again.
 */
package com.rennono.seller.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.rennono.seller.R
import com.rennono.seller.adapter.MyFragmentPagerAdapter
import com.rennono.seller.fragment.GoodsSubmitted
import com.rennono.seller.fragment.GoodsSubmittedFragment
import com.rennono.seller.widget.SearchDialogFragment
import com.rennono.user.myapplication.AppBaseActivity

import kotlinx.android.synthetic.main.activity_goods_submitted.*

/**已提交商品列表界面*/
class GoodsSubmittedActivity : AppBaseActivity(), GoodsSubmittedFragment.OnFragmentInteractionListener {
    override fun onGoodsSubmittedFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }


    companion object {
        /**
         * Request code for the upload screen, so onActivityResult can tell that result apart from
         * any other.
         */
        const val REQUEST_CODE_ADD = 1024
    }

    /*适配器*/
    private lateinit var pagerAdapter: MyFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_submitted)
        mainTile.typeBackSearch().set(R.string.goods_submitted, View.OnClickListener {
            val searchDialogFragment = SearchDialogFragment()
            searchDialogFragment.searchHint = this@GoodsSubmittedActivity.getString(R.string.goods_submitted_search_hint)
            // Each search opens a new fragment in SEARCH mode with empty first and second
            // arguments, the same as the tab fragments.
            searchDialogFragment.fragment = GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.SEARCH)
            searchDialogFragment.show(supportFragmentManager, "search")
        })
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager)
        // Tabs appear in the order they are added: all, lose efficacy, check pending, not passed,
        // already passed.
        pagerAdapter.addFragment(GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.ALL), getString(R.string.all))
        pagerAdapter.addFragment(GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.LOSE_EFFICACY), getString(R.string.lose_efficacy))
        pagerAdapter.addFragment(GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.CHECK_PENDING), getString(R.string.check_pending))
        pagerAdapter.addFragment(GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.NOT_PASSED), getString(R.string.not_passed))
        pagerAdapter.addFragment(GoodsSubmittedFragment.newInstance("", "", GoodsSubmitted.ALREADY_PASSED), getString(R.string.already_passed))
        vp.adapter = pagerAdapter
        tb.setViewPager(vp)
        iv.setOnClickListener {
            startActivityForResult(Intent(this@GoodsSubmittedActivity, PruductUploadActivity::class.java), REQUEST_CODE_ADD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ADD -> {
                    // Any other request code, or a result other than RESULT_OK, leaves the screen
                    // unchanged.
                    recreate()
                }
            }

        }
    }
}
