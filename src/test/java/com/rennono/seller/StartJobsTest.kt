/*
 * Checks the start flow under Robolectric, with the open, next, await, prefs and login helpers of
 * SellerTestBase. The launcher sends the user to the guide, the login screen or the main screen,
 * depending on two stored preferences and on whether a user is logged in. The guide pages through
 * its views and then hands off to login. The placeholder screen shows the title it was started
 * with.
 */
package com.rennono.seller

import android.view.View
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.calnelor.baselibrary.okhttp.upload.UploadHelper
import com.rennono.seller.activity.GuideActivity
import com.rennono.seller.activity.LauncherActivity
import com.rennono.seller.activity.LoginActivity
import com.rennono.seller.activity.LookForwardToTheDevelopmentActivity
import host.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Start, guide, placeholder screen. */
class StartJobsTest : SellerTestBase() {

    /**
     * Returns only once the launcher has started its next activity; the wait message names the
     * launcher's 2 s delay.
     */
    private fun launch() {
        open(LauncherActivity::class.java)
        await("the launcher's 2 s") { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun launcherShowsGuideFirstThenLoginThenMain() {
        assertTrue(app is SellerApplication)
        // Backend.start does not launch a second process: it returns the port kept from the first
        // call, so the image base URL must point at that same local server.
        assertEquals("http://127.0.0.1:${Backend.start()}", UploadHelper.IMG_URL)
        launch()
        next(GuideActivity::class.java)
        // Showing the guide has stored 1 as the last version code.
        assertEquals(1, prefs().getInt("LAST_VERSION_CODE_KEY", 0))

        // With first use turned off and nobody logged in, the launcher goes to login and marks the
        // intent with isLaunch.
        prefs().edit().putBoolean("IS_FIRST_USE_KEY", false).commit()
        launch()
        assertTrue(next(LoginActivity::class.java).intent.getBooleanExtra("isLaunch", false))

        login()
        launch()
        next(MainActivity::class.java)

        // A stored version code of 0 looks like an update, so the launcher shows the guide again
        // and sets the first-use flag back to true.
        prefs().edit().putInt("LAST_VERSION_CODE_KEY", 0).commit()
        launch()
        next(GuideActivity::class.java)
        assertTrue(prefs().getBoolean("IS_FIRST_USE_KEY", false))
    }

    @Test
    fun guidePagesAndLeavesForLogin() {
        val guide = open(GuideActivity::class.java)
        val banner = guide.findViewById<BGABanner>(R.id.banner_guide_content)
        // The banner's first child is its ViewPager; the pager is turned directly to change pages.
        val pager = banner.getChildAt(0) as android.support.v4.view.ViewPager
        // On page 1 the dots are hidden and the skip text is gone; turning back to page 0 shows
        // the dots again.
        pager.currentItem = 1
        assertEquals(View.INVISIBLE, banner.pointers.visibility)
        assertEquals(View.GONE, guide.findViewById<View>(R.id.jumpTV).visibility)
        pager.currentItem = 0
        assertEquals(View.VISIBLE, banner.pointers.visibility)

        pager.currentItem = 1
        // The experience button sits inside page 1's view, so it is looked up through the pager.
        pager.findViewById<View>(R.id.experienceB).performClick()
        assertFalse(prefs().getBoolean("IS_FIRST_USE_KEY", true))
        assertTrue(next(LoginActivity::class.java).intent.getBooleanExtra("isLaunch", false))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun placeholderScreenShowsItsTitle() {
        LookForwardToTheDevelopmentActivity.start(open(LoginActivity::class.java), "积分商城")
        val screen = next(LookForwardToTheDevelopmentActivity::class.java)
        assertEquals("积分商城", screen.findViewById<TextView>(R.id.mainTitleTV).text.toString())
    }
}
