/*
 * Drives the first launch end to end in Robolectric. The splash screen starts the category picker.
 * A confirm with nothing picked starts nothing and saves no choice. Once the first category tile
 * is tapped, the confirm starts the main screen, AppPrefs reports a saved choice and the backend
 * lists category 1 for the user. Each test gets its own Backend, which tearDown stops after the
 * test.
 */
package com.ixdatia.browser.page.splash

import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.userPrefs.UserPrefsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun splashOpensThePickerWhichSavesTheChoiceThenOpensTheMainScreen() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val pickerIntent = startedActivity()
        assertEquals(UserPrefsActivity::class.java.name, pickerIntent.component!!.className)

        val picker = Robolectric.buildActivity(UserPrefsActivity::class.java, pickerIntent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.mCateSelectRv)
        // Rows bind after the picker is set up, so the lambda yields null until a laid-out child
        // with the category card id exists.
        val firstCategory = waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.id == R.id.mCateNameCv } }

        // nothing picked: the backend refuses and the picker stays
        picker.findViewById<android.view.View>(R.id.mConfirmTv).performClick()
        // Waiting for the refusal toast first means the backend's answer has been handled before
        // the null check. Without the wait, the check could pass only because the reply had not
        // come yet.
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(AppPrefs.hasCateSex())

        firstCategory.performClick()
        picker.findViewById<android.view.View>(R.id.mConfirmTv).performClick()
        assertEquals(MainActivity::class.java.name, startedActivity().component!!.className)
        assertTrue(AppPrefs.hasCateSex())
        // The saved list starts with id 1, the first tile's category.
        assertTrue(backend.get("app/category/myselfcate").contains("\"catestr\":[{\"id\":1"))
    }
}
