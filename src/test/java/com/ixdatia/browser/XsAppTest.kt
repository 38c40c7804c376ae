/*
 * Checks under Robolectric that the application object built for the test is the XsApp singleton,
 * that Fresco was initialized during start-up, and that InitializeService is the first service the
 * app started.
 */
package com.ixdatia.browser

import com.facebook.drawee.backends.pipeline.Fresco
import com.ixdatia.browser.service.InitializeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XsAppTest {

    @Test
    fun onCreateRunsTheSdkSetUp() {
        val app = RuntimeEnvironment.getApplication() as XsApp
        assertSame(app, XsApp.getInstance())
        assertTrue(Fresco.hasBeenInitialized())
        // nextStartedService takes the oldest recorded startService intent, so this assertion
        // fails if any other service was started before InitializeService.
        assertEquals(InitializeService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className)
    }
}
