package com.ixdatia.browser.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.support.DownloadMessage
import com.ixdatia.browser.manager.BookCacheRecordManager
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.utils.ResponseChecker
import org.greenrobot.eventbus.EventBus
import java.util.Collections

/**
 * Downloads a book's chapters into the chapter cache, one book after another, and posts its
 * progress as DownloadMessage (the reader and the detail page show it). A book waits in the queue
 * until its turn; isDownloading is true from the request until the book is done.
 */
class DownloadBookService : IntentService("DownloadBookService") {

    override fun onHandleIntent(intent: Intent?) {
        val book = intent?.getSerializableExtra(EXTRA_BOOK) as? Books.Book ?: return
        try {
            val catalogs = CacheManager.getInstance().getCatalogs(book.book_id)
            if (catalogs.isNullOrEmpty()) {
                post(book.book_id, "下载失败", true)
                return
            }
            catalogs.forEachIndexed { i, chapter ->
                val index = i + 1
                if (CacheManager.getInstance().getChapterFile(book.book_id, index) == null) {
                    ResponseChecker.cacheChapter(book.source_status, book.book_id, book.source_id, index, chapter._id, chapter.url)
                }
                post(book.book_id, "正在下载 $index/${catalogs.size}", false)
            }
            BookCacheRecordManager.saveBook(book, catalogs.size)
            post(book.book_id, "下载完成", true)
        } finally {
            downloading.remove(book.book_id)
        }
    }

    private fun post(bookId: Int, msg: String, finished: Boolean) {
        EventBus.getDefault().post(DownloadMessage(bookId, msg, finished))
    }

    companion object {
        private const val EXTRA_BOOK = "book"
        private const val EXTRA_URL = "url"
        private val downloading = Collections.synchronizedSet(HashSet<Int>())

        /** url is the purchase's download link; the chapters themselves come through the chapter API. */
        fun invoke(context: Context, book: Books.Book, url: String?) {
            downloading.add(book.book_id)
            context.startService(Intent(context, DownloadBookService::class.java).putExtra(EXTRA_BOOK, book).putExtra(EXTRA_URL, url))
        }

        @JvmStatic
        fun isDownloading(bookId: Int) = downloading.contains(bookId)
    }
}
