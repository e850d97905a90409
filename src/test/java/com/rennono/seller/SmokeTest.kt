package com.rennono.seller

import com.rennono.seller.activity.LauncherActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launch() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        assertTrue(RuntimeEnvironment.getApplication() is SellerApplication)
    }
}
