/*
 * With a category choice already saved in AppPrefs, the splash skips the picker and starts the
 * main screen. By then XsApp holds a non-null ad list.
 */
package com.ixdatia.browser.page.splash

import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaterRunTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun splashAsksForTheAdConfigThenOpensTheMainScreen() {
        AppPrefs.setCateSex(0)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, startedActivity().component!!.className)
        assertNotNull(XsApp.getInstance().adList)
    }
}
