/*
 * Reads two books a second apart and checks that the history screen lists them newest first, and
 * that the backend's readLog keeps the same order. Tapping a row reopens the reader at the chapter
 * last read, the detail button opens the book page, a long press deletes one entry, and clear-all
 * empties the list and shows the empty view, whose button opens search. Each screen is built from
 * the intent that startedActivity() returns after the click that starts it.
 */
package com.ixdatia.browser.page.history

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.read.view.readview.BaseReadView
import com.ixdatia.browser.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun newestFirstReopensWhereLeftDeletesOneThenAll() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        val books = waitFor { XsApp.getInstance().bookList.takeIf { it.size == 2 }?.toList() }
        // books[0] is named later because it is read second, so it must be the newer entry.
        val (later, first) = books
        ReadActivity.startAtChapter(main, first, 2)
        Thread.sleep(1100)      // history keeps whole seconds
        ReadActivity.startAtChapter(main, later, 1)
        // Takes the two reader intents off first, so the next startedActivity() call returns the
        // history screen's intent.
        repeat(2) { startedActivity() }

        main.findViewById<View>(R.id.mMineTabView).performClick()
        main.findViewById<View>(R.id.mReadSv).performClick()
        val history = Robolectric.buildActivity(HistoryActivity::class.java, startedActivity()).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.mHistoryRv)
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_book_name).text.toString() } }
        assertEquals(listOf(later.name, first.name), waitFor { names().takeIf { it.size == 2 } })
        // Passes only if later's name occurs before first's: with later at 10 and first at 50, 10
        // lies in 0 until 50; a missing later gives -1 and fails.
        waitFor { backend.get("app/user/readLog").takeIf { it.indexOf(later.name) in 0 until it.indexOf(first.name) } }

        // Row 1 is first, read at chapter 2, so the reader's head line must come from chapter 2's
        // text.
        list.getChildAt(1).performClick()
        val reader = Robolectric.buildActivity(ReadActivity::class.java, startedActivity()).setup().get()
        val frame = reader.findViewById<FrameLayout>(R.id.flReadWidget)
        val line = waitFor { (frame.getChildAt(0) as? BaseReadView)?.getHeadLine()?.trim()?.takeIf { it.isNotEmpty() } }
        assertTrue(line, backend.get("app/read/content?book_id=${first.book_id}&index=2").contains(line))
        list.getChildAt(0).findViewById<View>(R.id.tvDetail).performClick()
        assertEquals(BookIntroAct::class.java.name, startedActivity().component!!.className)

        // A long press on the newest row asks to delete it, and the positive button confirms.
        list.getChildAt(0).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(1, waitFor { names().takeIf { it.size == 1 } }.size)
        // rectRight asks to clear the whole history; after confirmation both the list and the
        // backend's readLog must be empty.
        history.findViewById<View>(R.id.rectRight).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { history.findViewById<View>(R.id.mNoNetContainer).takeIf { it.visibility == View.VISIBLE } }
        waitFor { backend.get("app/user/readLog").takeIf { it.contains("\"result\":[]") } }
        history.findViewById<View>(R.id.tvbutton).performClick()
        assertEquals(SearchActivity::class.java.name, startedActivity().component!!.className)
    }
}
