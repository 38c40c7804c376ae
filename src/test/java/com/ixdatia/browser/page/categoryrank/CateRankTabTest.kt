/*
 * Opens the rank screen from MainActivity's paihangLayout and checks it against the Backend data.
 * It expects three tab titles and three books ranked 1 to 3. The second tab narrows the list to
 * one book, and a pull-up gesture shows the end-of-list toast. layoutGirl switches channel, and
 * tapping a book starts SearchActivity with its name and fromWhere 2.
 */
package com.ixdatia.browser.page.categoryrank

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.texts
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CateRankTabTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun rankListsByChannelAndTypeWithBadgesPagingAndABookTapSearching() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.paihangLayout).performClick()
        // startedActivity supplies the intent MainActivity started, and a real CateRankTabAct is
        // built from it.
        val ranks = Robolectric.buildActivity(CateRankTabAct::class.java, startedActivity()).setup().get()
        assertEquals("排行榜", ranks.findViewById<TextView>(R.id.tv_title_content).text.toString())
        val titles = ranks.findViewById<RecyclerView>(R.id.mTitleRcView)
        val books = ranks.findViewById<RecyclerView>(R.id.rvZone)
        assertEquals(listOf("人气榜", "完结榜", "更新榜"), waitFor { texts(titles, R.id.title).takeIf { it.isNotEmpty() } })
        // Waiting for exactly three titles keeps a partly filled list from being compared.
        assertEquals(listOf("雾城来信", "青云剑歌", "星河渡"), waitFor { texts(books, R.id.tv_book_title).takeIf { it.size == 3 } })
        assertEquals(listOf("1", "2", "3"), texts(books, R.id.tv_book_rank))

        titles.getChildAt(1).performClick()   // 完结榜: finished books only
        assertEquals(listOf("星河渡"), waitFor { texts(books, R.id.tv_book_title).takeIf { it.size == 1 } })
        val pull = ranks.findViewById<View>(R.id.mZoneRll)
        // Down at y 800, a move to 100 and up at 100 drag the mZoneRll view 700 px upward, asking
        // for another page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 800f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0))
        }
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "已经到底啦!" } }
        // The failed page leaves the list as it was.
        assertEquals(listOf("星河渡"), texts(books, R.id.tv_book_title))

        ranks.findViewById<View>(R.id.layoutGirl).performClick()
        // The first title is checked along with the size, so only the new channel's list is
        // accepted.
        assertEquals(listOf("长安月下", "晚风与你"), waitFor { texts(books, R.id.tv_book_title).takeIf { it.size == 2 && it[0] == "长安月下" } })
        books.getChildAt(1).performClick()
        val intent = startedActivity()
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        // Comparing a pair checks both extras at once; a missing fromWhere would show up as the
        // default -1.
        assertEquals("晚风与你" to 2, intent.getStringExtra("search_word") to intent.getIntExtra("fromWhere", -1))
    }
}
