/*
 * Imports each local text document as a shelf book with a new local id. Each file's lines go
 * either to a heading-pattern handler or, when no pattern is detected, to a fallback handler with
 * a running length counter. Both handlers share the chapter writer reference, the catalog list and
 * the book. Afterwards the last writer is closed, the catalog is saved, the book is registered on
 * the shelf, in the in-memory list and in the cache records, and the shelf is notified once at the
 * end.
 */
package com.ixdatia.browser.utils

import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.DocBean
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.BookCacheRecordManager
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.ShujiaManager

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset

import kotlin.jvm.internal.Ref

import rx.functions.Func1

object TransBookAction : Func1<List<DocBean>, Int> {
    override fun call(books: List<DocBean>): Int {
        var count = 0
        books.forEach {
            val book = Books.Book()
            // The id is assigned before the book directory is created because the directory is
            // keyed by it.
            book.book_id = PrefsManager.getNextLocalBookId()
            book.book_name = it.name
            book.name = it.name
            book.author = "本地"
            book.status = 1
            val catalogList = mutableListOf<BookCatalogs.BookCatalog>()
            FileUtils.createBookDir(book.book_id)
            // A null path throws here, which aborts this and all remaining documents.
            val path = it.path!!
            val file = File(path)
            // Shared with the line handlers, which may open a new writer per chapter
            val fos = Ref.ObjectRef<OutputStreamWriter?>()
            fos.element = null

            // A null result selects the fallback handler, whose length counter starts at zero for
            // each file.
            val pattern = TransferBookUtil.checkChapterType(file)
            if (pattern == null) {
                val currentChapterLen = Ref.IntRef()
                currentChapterLen.element = 0
                val charset = Charset.forName(FileUtils.getCharset(file.absolutePath))
                InputStreamReader(FileInputStream(file), charset)
                    .forEachLine(ChapterLineHandler(fos, catalogList, book, currentChapterLen))
                // The last chapter's writer is still open after the final line, so it is flushed
                // and closed here.
                fos.element?.flush()
                fos.element?.close()
            } else {
                val charset = Charset.forName(FileUtils.getCharset(file.absolutePath))
                InputStreamReader(FileInputStream(file), charset)
                    .forEachLine(ChapterPatternLineHandler(pattern, fos, catalogList, book))
                fos.element?.flush()
                fos.element?.close()
            }
            if (catalogList.isNotEmpty()) {
                CacheManager.getInstance().saveCatalogs(book.book_id, catalogList)
            }
            // With no catalog entries, last_index falls back to 1.
            book.last_index = catalogList.lastOrNull()?.index ?: 1
            ShujiaManager.add(book)
            // Inserting at index 0 shows the newest import first.
            XsApp.getInstance().bookList.add(0, book)
            BookCacheRecordManager.saveOrInsert(
                BookCacheRecord(
                    book.book_id,
                    0,
                    book.book_name,
                    book.author,
                    book.cover,
                    book.intro,
                    book.cate_name,
                    book.status,
                    "0B"
                )
            )
            count++
        }
        AddressSelection.notifyBookShelfChanged()
        // count rises once per finished document, so three imported documents give 3 - 3 = 0.
        return books.size - count
    }
}
