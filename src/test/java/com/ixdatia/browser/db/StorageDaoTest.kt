/*
 * Exercises the database DAOs and managers directly against the Robolectric database for history,
 * bookmarks, reading progress, cache records and the shelf. Each test starts from tables emptied
 * in @Before, writes rows, and reads them back through the query methods. The assertions therefore
 * pin down ordering, soft-delete flags and update-or-insert behaviour across several calls rather
 * than single calls.
 */
package com.ixdatia.browser.db

import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.History
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.bean.support.BookMarkBean
import com.ixdatia.browser.bean.support.BookReadScheduleBean
import com.ixdatia.browser.manager.BookMarkManager
import com.ixdatia.browser.manager.BookReadScheduleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageDaoTest {

    @Before
    fun emptyTables() {
        // The shelf, cache record, reading progress and bookmark tables are cleared through
        // DB.helper, while history lives in DB.userHelper and is cleared separately; without this,
        // rows from earlier tests in the same JVM would change the counts below.
        listOf(ShuJiaMeta.NAME, BookCacheRecordMeta.NAME, BookReadSchedule.NAME, BookMarkMeta.NAME)
                .forEach { DB.helper.writableDatabase.delete(it, null, null) }
        DB.userHelper.writableDatabase.delete(HistoryMeta.NAME, null, null)
    }

    private fun history(id: Int, time: Long, name: String) =
            History().apply { book_id = id; read_time = time; book_name = name }

    @Test
    fun historyKeepsSoftDeletedRowsOutOfTheListAndNewOnes() {
        HistoryDao.saveOrUpdateSome(listOf(history(1, 10, "a"), history(2, 20, "b")), 0)
        // getAll and getNew list the newest read_time first: book 2 (time 20) comes before book 1
        // (time 10).
        assertEquals(listOf(2, 1), HistoryDao.getAll().map { it.book_id })
        assertEquals(listOf(2, 1), HistoryDao.getNew().map { it.book_id })

        // softDelete keeps the row but hides it from getAll and getNew, and getDeleted then lists
        // it.
        HistoryDao.softDelete(1)
        assertEquals(listOf(2), HistoryDao.getAll().map { it.book_id })
        assertEquals(listOf(2), HistoryDao.getNew().map { it.book_id })
        assertEquals(listOf(1), HistoryDao.getDeleted().map { it.book_id })

        // reading a soft-deleted book again does not bring it back
        HistoryDao.saveOrUpdateSome(listOf(history(1, 30, "a")), 0)
        assertEquals(listOf(1), HistoryDao.getDeleted().map { it.book_id })

        // deleteSome removes the row itself, which is why getDeleted becomes empty.
        HistoryDao.deleteSome(listOf(1))
        assertTrue(HistoryDao.getDeleted().isEmpty())
    }

    @Test
    fun bookmarksAreListedAndRemovedPerBook() {
        BookMarkManager.saveBookMark(BookMarkBean(7, 1, "第一章", 0, 100, "开头"))
        BookMarkManager.saveBookMark(BookMarkBean(7, 2, "第二章", 5, 90, "中间"))
        BookMarkManager.saveBookMark(BookMarkBean(8, 1, "第一章", 0, 100, "别的书"))

        // hasBookMark matches on the book id together with desc: "别的书" exists only for book 8, so
        // the check is false for book 7.
        assertTrue(BookMarkManager.hasBookMark(7, "中间"))
        assertFalse(BookMarkManager.hasBookMark(7, "别的书"))
        // Book 7's two marks are expected in the order they were saved, and book 8's mark is not
        // among them.
        assertEquals(listOf("开头", "中间"), BookMarkManager.getBookMarks(7).map { it.desc })

        // remove(7) deletes only book 7's marks; book 8 keeps its single mark.
        BookMarkManager.remove(7)
        assertTrue(BookMarkManager.getBookMarks(7).isEmpty())
        assertEquals(1, BookMarkManager.getBookMarks(8).size)
    }

    @Test
    fun readProgressIsOneRowPerBook() {
        BookReadScheduleManager.saveReadProgress(BookReadScheduleBean(3, 4, 10, 20))
        // The second save for book 3 replaces the first rather than adding a row: getByBookId
        // returns chapter 5 and begin position 30 from the later bean.
        BookReadScheduleManager.saveReadProgress(BookReadScheduleBean(3, 5, 30, 40))

        val saved = BookReadScheduleManager.getByBookId(3)!!
        assertEquals(5, saved.currentChapter)
        assertEquals(30, saved.m_mbBufBeginPos)

        BookReadScheduleManager.deleteCachedBook(3)
        // deleteCachedBook also clears the reading progress, so getByBookId then returns null.
        assertNull(BookReadScheduleManager.getByBookId(3))
    }

    @Test
    fun cacheRecordUpdateKeepsStoredTextForNullFields() {
        BookCacheRecordDao.saveOrInsert(BookCacheRecord(5, 1, "书名", "作者", "cover", "intro", "cate", 0))
        // The second save passes null for the name and the other text fields. The stored record
        // keeps "书名" while lastIndex moves from 1 to 9, and getCacheCount stays at 1.
        BookCacheRecordDao.saveOrInsert(BookCacheRecord(5, 9, null, null, null, null, null, 1))

        val record = BookCacheRecordDao.getByBookId(5)!!
        assertEquals(9, record.lastIndex)
        assertEquals("书名", record.book_name)
        assertEquals(1, BookCacheRecordDao.getCacheCount())

        BookCacheRecordDao.remove(5)
        assertTrue(BookCacheRecordDao.getAll().isEmpty())
    }

    private fun book(id: Int, name: String, hasNew: Int = 0) =
            Books.Book().apply { book_id = id; book_name = name; has_new = hasNew }

    @Test
    fun shelfSoftRemovesAndSyncsByState() {
        // Books saved with state 0 are reported by getUnuploadBooks; hasSameBook matches on names
        // and is true because "乙" is in the list.
        ShuJiaDao.saveBooks(listOf(book(1, "甲"), book(2, "乙")), 0)
        assertEquals(setOf(1, 2), ShuJiaDao.getUnuploadBooks().map { it.book_id }.toSet())
        assertTrue(ShuJiaDao.hasSameBook(listOf("丙", "乙")))

        // After softRemove, book 2 is missing from getBooks, hasBook(2, false) and hasSameBook,
        // but getDeleted and hasBook(2, true) still find it.
        ShuJiaDao.softRemove(2)
        assertEquals(listOf(1), ShuJiaDao.getBooks().map { it.book_id })
        assertEquals(listOf(2), ShuJiaDao.getDeleted().map { it.book_id })
        assertFalse(ShuJiaDao.hasBook(2, false))
        assertTrue(ShuJiaDao.hasBook(2, true))
        assertFalse(ShuJiaDao.hasSameBook(listOf("乙")))

        // the server's answer: book 1 has a new chapter, book 3 comes from another device
        ShuJiaDao.hardRemoveNotIn(listOf(1, 3).joinToString { it.toString() })
        // saveBooksWithNewFlag stores the given has_new values and leaves nothing for
        // getUnuploadBooks. Only book 1 (has_new = 1) is returned by getBooksWithNewFlag.
        ShuJiaDao.saveBooksWithNewFlag(listOf(book(1, "甲", 1), book(3, "丙")))
        assertEquals(setOf(1, 3), ShuJiaDao.getBooks().map { it.book_id }.toSet())
        assertTrue(ShuJiaDao.getUnuploadBooks().isEmpty())
        assertEquals(listOf(1), ShuJiaDao.getBooksWithNewFlag().map { it.book_id })

        // updateBookRead clears book 1's new flag, so no book is flagged afterwards.
        ShuJiaDao.updateBookRead(1)
        assertTrue(ShuJiaDao.getBooksWithNewFlag().isEmpty())

        // With ids 1, 3 and -2 on the shelf, getMinBookId returns the negative one.
        ShuJiaDao.saveBooks(listOf(book(-2, "本地")), 0)
        assertEquals(-2, ShuJiaDao.getMinBookId())
        // hardRemoveAll empties the shelf, so ifHasBook turns false.
        ShuJiaDao.hardRemoveAll()
        assertFalse(ShuJiaDao.ifHasBook())
    }
}
