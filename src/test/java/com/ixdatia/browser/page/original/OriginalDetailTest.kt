/*
 * Opens the original-book detail screen for book 1 and checks its title, intro, latest update and
 * catalog against the backend's data, then checks that a catalog row opens the reader at that
 * chapter. The catalog is read from its laid-out rows, so the wait idles the main looper until the
 * first two rows are bound.
 */
package com.ixdatia.browser.page.original

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.read.ReadActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OriginalDetailTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun showsTheBookAndItsCatalogWhoseRowOpensTheReaderThere() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OriginalDetailActivity::class.java)
            .putExtra("book_id", 1).putExtra("source_id", 1)
        val detail = Robolectric.buildActivity(OriginalDetailActivity::class.java, intent).setup().get()
        val catalog = detail.findViewById<RecyclerView>(R.id.rvCatalog)
        // Titles of the rows laid out so far, which can be fewer than the adapter holds.
        fun rows() = (0 until catalog.childCount).map { catalog.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        assertEquals(listOf("第一章 断剑", "第二章 下山"), waitFor {
            // Idling the main looper lets posted UI work run between polls.
            shadowOf(Looper.getMainLooper()).idle()
            rows().take(2).takeIf { it.size == 2 }
        })
        // The adapter holds three chapters, though only two rows are checked by title.
        assertEquals(3, catalog.adapter!!.itemCount)
        assertEquals("更新- 第三章 山门", detail.findViewById<TextView>(R.id.mUpdateTv).text.toString())
        assertEquals("青云剑歌", detail.findViewById<TextView>(R.id.tv_book_name).text.toString())
        assertEquals("山村少年拾得一柄断剑，从此踏上青云之路。", detail.findViewById<TextView>(R.id.tv_book_intro).text.toString())
        // Row 1 is the second chapter and the reader gets 2 as EXTRA_BOOK_FAST, so that extra
        // counts chapters from 1.
        catalog.getChildAt(1).performClick()
        val read = startedActivity()
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        assertEquals(2, read.getIntExtra(ReadActivity.EXTRA_BOOK_FAST, -1))
    }
}
