/*
 * Opens MoreCommentActivity for book 1 from MainActivity and checks its paging. The first page
 * holds 2 title rows, 3 most-liked comments and 10 of the 12 new ones, 15 items in all. Scrolling
 * to the last item must load the remaining 2.
 */
package com.ixdatia.browser.page.detail.moreComment

import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreCommentActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun hotAndNewCommentsShowAndScrollingToTheEndLoadsTheNextPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MoreCommentActivity.launch(main, 1)
        val intent = waitFor { startedActivity().takeIf { it.component!!.className == MoreCommentActivity::class.java.name } }
        val list = Robolectric.buildActivity(MoreCommentActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.mMoreCommentRv)
        // two titles, the three most liked, the first ten of the twelve new ones
        val firstPage = waitFor { list.adapter!!.itemCount.takeIf { it == 2 + 3 + 10 } }
        // firstPage is 15, so this scrolls to position 14, the last item.
        list.smoothScrollToPosition(firstPage - 1)
        // The second page adds the remaining 2 new comments: 15 + 2 = 17.
        waitFor { list.adapter!!.itemCount.takeIf { it == firstPage + 2 } }
    }
}
