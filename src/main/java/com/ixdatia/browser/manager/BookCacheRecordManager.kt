/*
 * Wraps BookCacheRecordDao and ties each cached-book record to its directory on disk. saveBook
 * turns a Books.Book into a record, getBookCacheInfos fills in each record's size from its
 * directory, and deleteCachedBook removes the record and then the directory.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.db.BookCacheRecordDao
import com.ixdatia.browser.utils.FileUtils
import java.io.IOException

object BookCacheRecordManager {
    fun saveOrInsert(bookCacheRecord: BookCacheRecord?) {
        BookCacheRecordDao.saveOrInsert(bookCacheRecord)
    }

    /** Records an online book whose chapters go into the cache, up to chapter lastIndex. */
    fun saveBook(book: Books.Book, lastIndex: Int) {
        // The title is name when it is non-null, otherwise book_name.
        saveOrInsert(BookCacheRecord(book.book_id, lastIndex, book.name ?: book.book_name, book.author, book.cover,
                book.intro, book.cate_name, book.status))
    }

    fun getByBookId(bookId: Int?): BookCacheRecord? {
        return BookCacheRecordDao.getByBookId(bookId)
    }

    fun getBookCacheInfos(): List<BookCacheRecord> {
        val list = BookCacheRecordDao.getAll()
        list.forEach {
            val bookDir = FileUtils.getBookDir(it.bookId)
            // The !! throws if getBookDir returns null for any record, which aborts the whole
            // listing.
            it.size = FileUtils.getDirSize(FileUtils.getFile(bookDir!!.absolutePath))
        }
        return list
    }

    fun deleteCachedBook(bookId:Int){
        try {
            // The record is removed before the files, so an IOException from deleteDir leaves the
            // directory with no record; the exception is only printed.
            BookCacheRecordDao.remove(bookId)
            FileUtils.deleteDir(FileUtils.getBookDir(bookId))
        }catch (e:IOException) {
            e.printStackTrace()
        }
    }
}
