/*
 * Drives the seller app's list screens under Robolectric against the running backend, and checks
 * what they show against figures read from that same backend. Each test logs in, opens a screen,
 * and uses await to poll until the asynchronous answers reach the views. It then pages, searches
 * or taps. Row counts come from the RecyclerView adapters through rows. The backend's state is
 * shared by the whole run, so expected counts are read live rather than fixed. Searches go through
 * the dialog fragment tagged "search", which search and searched find in the activity's fragment
 * manager.
 */
package com.rennono.seller

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.design.widget.AppBarLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.Common
import com.rennono.seller.activity.DataStatisticsActivity
import com.rennono.seller.activity.GiftCertificateProductsActivity
import com.rennono.seller.activity.GoodsSubmittedActivity
import com.rennono.seller.activity.ProductDetailsActivity
import com.rennono.seller.activity.PruductUploadActivity
import com.rennono.seller.activity.TradingQueryActivity
import com.rennono.seller.activity.WithdrawalLogActivity
import com.rennono.seller.bean.ProductList
import com.rennono.seller.fragment.GiftCertificateProductsFragment
import com.rennono.seller.fragment.GoodsSubmittedFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Trading query, gift certificates, goods submitted, product details, statistics, withdrawal log. */
class ListJobsTest : SellerTestBase() {

    /**
     * Counts the adapter's items, not the laid-out children, so rows scrolled off screen are
     * included. It throws if the view holds no list with id rv or the list has no adapter.
     */
    private fun rows(view: View) = view.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount

    /** At least 11 withdrawals today, so that lists of today's money run past one page. */
    private fun elevenWithdrawalsToday() {
        // Eleven is one more than the first-page size of 10 the tests await, so a second page must
        // exist whatever was there before. Each call adds a withdrawal of 0.01 to the shared
        // backend state, which later tests in the run also see.
        repeat(11) { backend("capital/withdrawals/add", "money" to "0.01", "payType" to "1", "msg" to "") }
    }

    @Test
    fun tradingQueryShowsStatisticsAndPagesTodaysTrades() {
        login()
        elevenWithdrawalsToday()
        val query = open(TradingQueryActivity::class.java)
        // The figures are read after the screen opened, so they include the eleven new
        // withdrawals. Count and balance are compared as text, so the screen must print them
        // exactly as Int and Double toString render them.
        val statistics = backend("capital/statistics").getJSONObject("data")
        await("statistics") { query.findViewById<TextView>(R.id.allCountTV).text.toString() == "${statistics.getInt("count")}" }
        assertEquals("${statistics.getDouble("balance")}", query.findViewById<TextView>(R.id.canSettleAccountsMoneyTV).text.toString())
        // A first page holds 10 rows; with eleven withdrawals today there must be more, which the
        // next steps load.
        await("first page") { rows(query.window.decorView) == 10 }

        val srl = query.findViewById<SmartRefreshLayout>(R.id.srl)
        // Collapses the app bar at once, with no animation to wait for, before the list is paged.
        query.findViewById<AppBarLayout>(R.id.abl).setExpanded(false, false)
        // loadAll scrolls to the end and pulls up until a page adds nothing, so all then holds
        // every trade the current filter returns.
        loadAll(srl, query.findViewById(R.id.rv))
        val all = rows(query.window.decorView)
        assertTrue(all > 10)
        // One more pull up after the last empty page must neither leave the layout loading nor add
        // rows.
        drag(srl, -300f)
        assertFalse(srl.state.isOpening)
        assertEquals(all, rows(query.window.decorView))

        // Picking a start date a week back through the date dialog runs the query again from its
        // first page, so the list drops back to 10 rows.
        query.findViewById<View>(R.id.startTimeFL).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val weekAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -7) }
        picker.updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the week's trades") { rows(query.window.decorView) == 10 && !srl.state.isOpening }
        // Only the ending of satrtTimeTV, the year, is compared, so the check does not depend on
        // how the screen formats month and day.
        assertTrue(query.findViewById<TextView>(R.id.satrtTimeTV).text.endsWith("${weekAgo.get(Calendar.YEAR)}"))
    }

    /**
     * Waits until at least two fragments are attached and every one has a view, then returns their
     * views in the fragment manager's order. Callers destructure or index them as the pager's
     * pages.
     */
    private fun pages(activity: FragmentActivity): List<View> {
        await("pages") { activity.supportFragmentManager.fragments.size >= 2 && activity.supportFragmentManager.fragments.all { it.view != null } }
        return activity.supportFragmentManager.fragments.map { it.view!! }
    }

    /**
     * Clicks the right-hand header area, which must show a dialog fragment tagged "search" whose
     * SearchView opens expanded. setQuery with submit true sends the query, and the dialog's root
     * view is returned for counting rows.
     */
    private fun search(activity: FragmentActivity, query: String): View {
        activity.findViewById<View>(R.id.mainRightCL).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("search")!!
        assertFalse(dialog.view!!.findViewById<SearchView>(R.id.sv).isIconified)
        dialog.view!!.findViewById<SearchView>(R.id.sv).setQuery(query, true)
        return dialog.view!!
    }

    /** The list in the search dialog, once its answers are in. */
    private fun searched(activity: FragmentActivity): Fragment {
        // Waits for the OkHttp dispatcher to have no running calls, then drains the main looper so
        // work posted by the callbacks has run before the inner list in container fl is read.
        await("the search's answers") { OkHttpUtil.getOkHttpClient().dispatcher().runningCallsCount() == 0 }
        idle()
        return (activity.supportFragmentManager.findFragmentByTag("search") as DialogFragment).childFragmentManager.findFragmentById(R.id.fl)!!
    }

    @Test
    fun giftCertificatesListOnSaleExpiredAndSearched() {
        login()
        // Built through a controller rather than open, so the activity can be recreated later in
        // the test.
        val controller = Robolectric.buildActivity(GiftCertificateProductsActivity::class.java).setup()
        val screen = controller.get()
        // Destructuring takes the first two fragments: the on-sale page, then the expired page.
        val (onSale, expired) = pages(screen)
        await("on sale") { rows(onSale) == 3 }
        await("expired") { rows(expired) == 2 }
        // getChildAt is null before layout, so the safe calls keep the condition false until the
        // first row's picture has loaded.
        await("a row's picture") { onSale.findViewById<RecyclerView>(R.id.rv).getChildAt(0)?.findViewById<ImageView>(R.id.iv)?.drawable != null }
        val found = search(screen, "饮品")
        await("search") { rows(found) == 1 }
        // After one page of search answers has loaded, the fragment's page counter reads 2.
        assertEquals(2, (searched(screen) as GiftCertificateProductsFragment).page)

        // Recreating the activity checks that the fragment manager restores the search dialog
        // under the same tag and that it can search again.
        controller.recreate()
        val again = controller.get().supportFragmentManager.findFragmentByTag("search") as DialogFragment
        again.view!!.findViewById<SearchView>(R.id.sv).setQuery("饮品", true)
        await("search after a restart") { rows(again.view!!) == 1 }
    }

    @Test
    fun goodsSubmittedListsOpensDetailsAndRefreshesAfterAnUpload() {
        login()
        val screen = open(GoodsSubmittedActivity::class.java)
        val all = pages(screen)[0]
        // The expected count is the backend's first page for status 0, the list shown on the first
        // tab.
        val count = backend("product/list", "status" to "0", "page" to "1").getJSONArray("data").length()
        await("all goods") { rows(all) == count }
        val rv = all.findViewById<RecyclerView>(R.id.rv)
        // A tap on the first row must start an activity whose "id" extra equals the first
        // product's id in the backend's answer.
        tap(rv.getChildAt(0))
        val id = shadowOf(app).nextStartedActivity.getStringExtra("id")
        assertEquals(backend("product/list", "status" to "0", "page" to "1").getJSONArray("data").getJSONObject(0).getString("id"), id)
        // Builds two products from JSON, one with a single image path and one with an empty array,
        // so the adapter can be bound directly, outside any screen.
        val products = listOf("[\"/img/product1.png\"]", "[]").map { OkHttpUtil.gson.fromJson("{\"img\":$it}", ProductList.DataBean::class.java) }
        val adapter = com.rennono.seller.adapter.GoodsSubmitted(screen, products)
        val holder = adapter.createViewHolder(FrameLayout(screen), 0).also { adapter.bindViewHolder(it, 0) }
        await("a picture") { holder.iv!!.drawable != null }
        // Rebinding the same holder to the product with no images must clear the picture left from
        // the first bind.
        adapter.bindViewHolder(holder, 1)
        assertNull(holder.iv!!.drawable)

        val found = search(screen, "咖啡")
        await("search") { rows(found) == 1 }
        assertEquals(2, (searched(screen) as GoodsSubmittedFragment).page)
        (screen.supportFragmentManager.findFragmentByTag("search") as DialogFragment).dismiss()
        idle()

        // Drains the activities already started for result, so the next one read is the one the
        // plus button starts.
        while (shadowOf(screen).nextStartedActivityForResult != null) continue
        // the "+" button; rows hold views of the same id
        ((screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        val upload = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PruductUploadActivity::class.java.name, upload.intent.component!!.className)
        // Feeding RESULT_OK back for the upload request must end the screen; idle lets the destroy
        // run before the check.
        shadowOf(screen).receiveResult(upload.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(screen.isDestroyed)
    }

    @Test
    fun productDetailsShowRowsAndImages() {
        login()
        val product = backend("product/detail", "id" to "2").getJSONObject("data")
        // The detail is opened with "2" as a String extra, the same id sent to the backend above.
        val details = open(ProductDetailsActivity::class.java, android.content.Intent(app, ProductDetailsActivity::class.java).putExtra("id", "2"))
        val rv = details.findViewById<RecyclerView>(R.id.rv)
        // Row 1 holds the name; the elvis keeps the condition false while rows are not laid out
        // yet.
        await("rows") { (rv.getChildAt(1)?.findViewById<TextView>(R.id.valueTV)?.text ?: "") == product.getString("name") }
        // Row 5 must show the label that PostDataPrepareHandle gives for status 2 in RulesTest.
        assertEquals("已通过", rv.getChildAt(5).findViewById<TextView>(R.id.valueTV).text.toString())
        // The banner with id b holds a ViewPager as its first child, whose page count must equal
        // the product's image count.
        val banner = details.findViewById<ViewGroup>(R.id.b).getChildAt(0) as ViewPager
        assertEquals(product.getJSONArray("img").length(), banner.adapter!!.count)
        await("the image") { (banner.getChildAt(0) as ImageView).drawable != null }
    }

    @Test
    fun dataStatisticsShowTheFigures() {
        login()
        val screen = open(DataStatisticsActivity::class.java)
        val statistics = backend("capital/statistics").getJSONObject("data")
        await("figures") { screen.findViewById<TextView>(R.id.countTV).text.toString() == "${statistics.getInt("count")}" }
        // Here the balance is shown as a currency sign before Common.moneyFormat's text, while the
        // trading screen shows the raw Double.
        assertEquals("¥" + Common.moneyFormat(statistics.getDouble("balance")), screen.findViewById<TextView>(R.id.balanceTV).text.toString())
    }

    @Test
    fun withdrawalLogPagesWithStatusTextAndColour() {
        login()
        elevenWithdrawalsToday()
        val log = open(WithdrawalLogActivity::class.java)
        val rv = log.findViewById<RecyclerView>(R.id.rv)
        // Both a full first page and a laid-out child are needed before the first row's view can
        // be read.
        await("first page") { rv.adapter!!.itemCount == 10 && rv.childCount > 0 }
        val first = rv.getChildAt(0).findViewById<TextView>(R.id.moneyTV)
        // The first row must show the label PostDataPrepareHandle gives withdraw status 1, in
        // colour main_e.
        assertEquals("提现中", first.text.toString())
        assertEquals(app.getColor(R.color.main_e), first.currentTextColor)
        loadAll(log.findViewById(R.id.srl), rv)
        // The expected total is the sum of backend pages 1 to 3, read after the eleven additions
        // and after loadAll.
        assertEquals(backend("capital/withdrawals/list", "page" to "1").getJSONArray("data").length() + 
            backend("capital/withdrawals/list", "page" to "2").getJSONArray("data").length() +
            backend("capital/withdrawals/list", "page" to "3").getJSONArray("data").length(), rv.adapter!!.itemCount)
    }
}
