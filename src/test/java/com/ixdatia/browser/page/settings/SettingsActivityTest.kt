/*
 * Holds three Robolectric tests of SettingsActivity against the Backend test server. The first
 * checks that logout is offered only to an account with a phone number and returns it to a device
 * guest. The second checks that the sort row reorders the shelf by update time. The third checks
 * that the feedback and agreement rows open their screens. Each test builds its own activities,
 * and tearDown stops the server after every test.
 */
package com.ixdatia.browser.page.settings

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.feedback.FeedbackActivity
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.website.WebsiteActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun logoutTakesAPhoneAccountBackToTheGuest() {
        backend.signIn()
        // An account signed in with no number has no logout button.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(R.id.mLogoutBtn).visibility)
        // Signing in with a number makes the logout button visible on a new settings screen.
        backend.signIn("13900000001")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mLogoutBtn).performClick()
        // Logout ends the settings screen. The server then reports the session as a device account
        // again.
        waitFor { settings.isFinishing.takeIf { it } }
        assertFalse(UserManager.isLogin())
        assertTrue(backend.get("user/info").contains("\"is_device\":1"))
    }

    @Test
    fun theSortRowOrdersTheShelfByUpdateTime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mShuJiaTabView).performClick()
        val shelf = main.findViewById<RecyclerView>(R.id.rvShuJia)
        // The lambda reads each laid-out shelf child's book name and skips children that have no
        // name view or an empty name.
        val names = { (0 until shelf.childCount).mapNotNull { shelf.getChildAt(it).findViewById<TextView>(R.id.tvBookName)?.text?.toString() }.filter { it.isNotEmpty() } }
        // The default order puts 长安月下 before 青云剑歌. The wait lasts until both are present.
        assertEquals(listOf("长安月下", "青云剑歌"), waitFor { names().takeIf { it.size == 2 } })
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sv_sort).performClick()
        // The sort row opens a dialog. Choosing tv_update_recent sets the row's description at
        // once.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_update_recent).performClick()
        assertEquals("更新时间", settings.findViewById<SetItemView>(R.id.sv_sort).findViewById<TextView>(R.id.tv_desc).text.toString())
        // The shelf refreshes through the looper, so it is idled before the names are read again.
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting by update time swaps the two books.
        assertEquals(listOf("青云剑歌", "长安月下"), names())
    }

    @Test
    fun rowsOpenTheFeedbackFormAndTheWebPages() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sv_feedback).performClick()
        // The feedback row only starts FeedbackActivity, so the test checks the class of the
        // started intent.
        assertEquals(FeedbackActivity::class.java.name, startedActivity().component!!.className)
        settings.findViewById<View>(R.id.sv_agreement).performClick()
        // The agreement row's intent opens WebsiteActivity. The page's web view loads the user
        // protocol address, and the page shows the 用户协议 title.
        val page = Robolectric.buildActivity(WebsiteActivity::class.java, startedActivity()).setup().get()
        assertEquals("http://www.browser.example/protocol/user_protocol.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_title_content).text.toString())
    }
}
