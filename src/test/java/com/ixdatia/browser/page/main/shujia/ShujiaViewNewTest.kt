/*
 * Builds ShujiaViewNew on a signed-in MainActivity and checks where its controls lead: the first
 * row opens the reader, the third opens search, and the time zone opens ReadTimeActivity with
 * readtime 200.
 */
package com.ixdatia.browser.page.main.shujia

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.readtimeweek.ReadTimeActivity
import com.ixdatia.browser.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The older shelf page is compiled but nothing in the app shows it: its launchers are tried on it directly. */
@RunWith(RobolectricTestRunner::class)
class ShujiaViewNewTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun olderShelfPageOpensTheDeclaredScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        // setContentView runs before onCreate, so the page is attached to the window before it
        // loads.
        val page = ShujiaViewNew(main).also { main.setContentView(it); it.onCreate() }
        val list = page.findViewById<RecyclerView>(R.id.rvShuJia)
        // Waits for exactly three rows; the third is the one that opens search.
        waitFor { list.childCount.takeIf { it == 3 } }
        list.getChildAt(0).performClick()
        assertEquals(ReadActivity::class.java.name, startedActivity().component!!.className)
        list.getChildAt(2).performClick()
        assertEquals(SearchActivity::class.java.name, startedActivity().component!!.className)
        page.findViewById<View>(R.id.vTimeZone).performClick()
        // also checks the target class first, then the readtime extra is read; a missing extra
        // would give 0.
        assertEquals(200, startedActivity().also { assertEquals(ReadTimeActivity::class.java.name, it.component!!.className) }.getIntExtra("readtime", 0))
        page.onDestory()    // off the event bus, or it would reload the shelf in later tests
    }
}
