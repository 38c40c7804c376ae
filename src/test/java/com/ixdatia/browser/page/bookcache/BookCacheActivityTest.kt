/*
 * Drives BookCacheActivity with a Backend running. A chapter file and a cache record for book 5
 * are written first. The list must show that book's name and folder size, and its delete button
 * must remove the row, the chapter file and the record together.
 */
package com.ixdatia.browser.page.bookcache

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.BookCacheRecordManager
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookCacheActivityTest {
    // Cache records and book folders of earlier tests in this JVM stay (one database for all): start with an empty cache
    private val backend = Backend().also { (BookCacheRecordManager.getBookCacheInfos().map { it.bookId } + 5).forEach(BookCacheRecordManager::deleteCachedBook) }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun listsTheCachedBookWithItsSizeAndDeletesItsCache() {
        // 2048 characters give book 5's folder a real file, so the size text comes from stored
        // data.
        CacheManager.getInstance().saveChapterFile(5, 1, "a".repeat(2048))
        BookCacheRecordManager.saveBook(Books.Book().apply { book_id = 5; name = "雾城来信" }, 1)
        val activity = Robolectric.buildActivity(BookCacheActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_book_cache)
        // The list fills after the activity is set up; the first child is null until a row exists.
        val row = waitFor { list.getChildAt(0) }
        assertEquals("雾城来信", row.findViewById<TextView>(R.id.tv_cache_name).text)
        // The expected text comes from the same FileUtils calls, so the test does not depend on
        // how sizes are formatted.
        assertEquals(FileUtils.getDirSize(FileUtils.getBookDir(5)), row.findViewById<TextView>(R.id.tv_cache_size).text)

        row.findViewById<View>(R.id.tv_delete).performClick()
        // No waiting here: the adapter must already be empty right after the click.
        assertEquals(0, list.adapter!!.itemCount)
        assertNull(CacheManager.getInstance().getChapterFile(5, 1))
        assertNull(BookCacheRecordManager.getByBookId(5))
    }
}
