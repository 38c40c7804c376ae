/*
 * Covers the main screen for the guest account and the path from the shelf into the reader. The
 * first test starts on HomeView, switches through the shelf, original and mine tabs, checks the
 * guest's two shelf books, and needs two back presses to exit. The second taps the first shelf row
 * and checks that the reader's first line comes from chapter 1 of that book on the backend.
 */
package com.ixdatia.browser.page.main

import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.home.HomeView
import com.ixdatia.browser.page.main.mine.MineView
import com.ixdatia.browser.page.main.original.OriginalView
import com.ixdatia.browser.page.main.shujia.ShujiaView
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.read.view.readview.BaseReadView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Names of the shelf rows now laid out; mapNotNull drops rows without a tvBookName, and filter
     * drops empty names.
     */
    private fun shelfNames(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.rvShuJia)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvBookName)?.text?.toString() }
            .filter { it.isNotEmpty() }
    }

    @Test
    fun guestAccountTabsAndTwoBacksToExit() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.currentPage is HomeView)
        waitFor { UserManager.isLogin().takeIf { it } }   // the guest account from /user/info

        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        assertTrue(main.currentPage is ShujiaView)
        // Compared as sets, so the shelf order does not matter.
        assertEquals(setOf("青云剑歌", "长安月下"), waitFor { shelfNames(main).toSet().takeIf { it.size == 2 } })
        main.findViewById<android.view.View>(R.id.mOriginalTabView).performClick()
        assertTrue(main.currentPage is OriginalView)
        main.findViewById<android.view.View>(R.id.mMineTabView).performClick()
        assertTrue(main.currentPage is MineView)

        // One back press is a key down followed by a key up.
        val back = { for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) main.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK)) }
        // The first press leaves the screen open; only the second finishes it.
        back()
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun tappingAShelfBookOpensTheReaderOnItsText() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rvShuJia)
        waitFor { shelfNames(main).takeIf { it.isNotEmpty() } }
        // Row 0 is taken to be bookList[0], whose chapter 1 is fetched below.
        list.getChildAt(0).performClick()
        val readIntent = startedActivity()
        assertEquals(ReadActivity::class.java.name, readIntent.component!!.className)

        val reader = Robolectric.buildActivity(ReadActivity::class.java, readIntent).setup().get()
        val frame = reader.findViewById<android.widget.FrameLayout>(R.id.flReadWidget)
        // The read view is the first child of flReadWidget; the block stays null until it is added
        // and its head line has text.
        val firstLine = waitFor { (frame.getChildAt(0) as? BaseReadView)?.getHeadLine()?.trim()?.takeIf { it.isNotEmpty() } }
        val bookId = XsApp.getInstance().bookList[0].book_id
        // The head line is passed as the failure message, so a failed check shows which line was
        // not found.
        assertTrue(firstLine, backend.get("app/read/content?book_id=$bookId&index=1").contains(firstLine))
    }
}
