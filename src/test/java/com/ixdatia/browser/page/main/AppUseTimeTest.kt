/*
 * Checks that MainActivity reports the time it was in use once it goes to the background, by
 * polling the backend's total until it is no longer 0.
 */
package com.ixdatia.browser.page.main

import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUseTimeTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun movingToTheBackgroundReportsTheSecondsUsed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Over one second passes, so the use time reported is at least one second.
        Thread.sleep(1100)
        main.pause().stop()
        // addusetime answers the user's total so far: adding 0 reads it
        waitFor { backend.get("v13/upgrade/addusetime?timelen=0").takeIf { !it.contains("\"result\":0") } }
    }
}
