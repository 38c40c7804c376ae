/*
 * Checks night mode across screens. Clicking the settings row sets the stored night flag and puts
 * an overlay on the decor view of the settings screen and of a screen built afterwards. A second
 * click takes the overlay off both.
 */
package com.ixdatia.browser

import android.app.Activity
import android.view.View
import android.view.ViewOverlay
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.feedback.FeedbackListActivity
import com.ixdatia.browser.page.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NightModeTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * ViewOverlay.isEmpty is hidden API, so it is reached by reflection; a non-empty overlay means
     * something is drawn over the window.
     */
    private fun overlaid(activity: Activity) = !(ViewOverlay::class.java.getDeclaredMethod("isEmpty").apply { isAccessible = true }.invoke(activity.window.decorView.overlay) as Boolean)

    @Test
    fun settingsRowPutsTheNightOverlayOnEveryScreenAndTakesItOff() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(overlaid(settings))
        settings.findViewById<View>(R.id.sv_night).performClick()
        assertTrue(PrefsManager.isNightModel())
        assertTrue(overlaid(settings))
        val next = Robolectric.buildActivity(FeedbackListActivity::class.java).setup().get()
        // A screen created while night mode is on gets the overlay when it is built.
        assertTrue(overlaid(next))
        settings.findViewById<View>(R.id.sv_night).performClick()
        // The second click clears both screens, including the one that was never clicked.
        assertFalse(overlaid(settings) || overlaid(next))
    }
}
