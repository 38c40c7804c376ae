/*
 * Checks the home feed: once the snatch entry is visible, swipes on SmartRefreshLayout load more
 * pages of 10, 3 and then none, which adds one end line, and a pull down refreshes back to page 1.
 * pull returns the item count after each gesture.
 */
package com.ixdatia.browser.page.main.home

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.MainActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeViewTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun snatchEntryShowsAndTheFeedPagesToTheEndAndRefreshesToPageOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<View>(R.id.chijiLayout).takeIf { it.visibility == View.VISIBLE } }
        val rows = main.findViewById<RecyclerView>(R.id.mRcView).adapter!!
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        // Sends a down at y=from and an up at y=to: 2000 to 0 swipes up to load more, 0 to 2000
        // pulls down to refresh. It waits for the count to change, then advances the main looper
        // by 700 ms before the next gesture.
        val pull = { from: Float, to: Float ->
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, from, 0))
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, to, 0))
            val before = rows.itemCount
            waitFor { rows.itemCount.takeIf { it != before } }.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)) }
        }
        // The first page must hold at least ten rows before any swipe.
        val firstPage = waitFor { rows.itemCount.takeIf { it >= 10 } }
        assertEquals(firstPage + 10, pull(2000f, 0f))
        assertEquals(firstPage + 13, pull(2000f, 0f))
        assertEquals(firstPage + 14, pull(2000f, 0f))   // page 4 is empty: the "no more" line
        assertEquals(firstPage, pull(0f, 2000f))   // pull to refresh: page 1 again
    }
}
