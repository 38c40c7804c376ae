/*
 * For a signed-in user with category 1 saved, the preferences screen lists that category and not
 * the second one. Adding the second through the picker and confirming finishes the screen and
 * saves id 2 on the backend.
 */
package com.ixdatia.browser.page.userPrefs

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPrefsActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Rows without a name text view drop out through mapNotNull.
     */
    private fun tiles(list: RecyclerView) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.mCateNameTv) }

    @Test
    fun showsTheSavedChoiceAndSavesAChange() {
        backend.signIn()
        backend.get("app/user/savemyselfcate?cateid_str=1")
        val prefs = Robolectric.buildActivity(UserPrefsActivity::class.java).setup().get()
        val summary = prefs.findViewById<RecyclerView>(R.id.mPrefsCateRv)
        val shown = waitFor { tiles(summary).map { it.text.toString() }.takeIf { it.isNotEmpty() } }
        assertTrue(shown.toString(), "玄幻" in shown && "言情" !in shown)

        (tiles(summary).first { it.text == "添加+" }.parent as android.view.View).performClick()
        val picker = prefs.findViewById<RecyclerView>(R.id.mCateSelectRv)
        (waitFor { tiles(picker).firstOrNull { it.text == "言情" } }.parent as android.view.View).performClick()
        prefs.findViewById<android.view.View>(R.id.mConfirmTv).performClick()
        // Finishing is the sign that the confirm's save came back.
        waitFor { prefs.isFinishing.takeIf { it } }
        assertTrue(backend.get("app/category/myselfcate").contains("{\"id\":2"))
    }
}
