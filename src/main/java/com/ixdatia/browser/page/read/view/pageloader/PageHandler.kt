/*
 * Data types for splitting a book into screens. A ChapterBuf holds one chapter's Pages, each Page
 * holds Lines with character ranges, and a PageRenderInfo gives a bitmap and canvas to draw one
 * page into. Instances are created only through Builder, which gathers the screen size, book id,
 * catalogue and state listener.
 */
package com.ixdatia.browser.page.read.view.pageloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.HandlerThread

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadStateListener

class PageHandler private constructor(
    w: Int,
    h: Int,
    bookId: Int,
    chaptersList: List<BookCatalogs.BookCatalog>?,
    listener: ReadStateListener?
) {

    val ACTION_DOWNLOAD: Int = 1
    val ACTION_PAGINATION: Int = 2
    val ACTION_RENDERING: Int = 3
    val ACTION_DISPLAY: Int = 4
    val ACTION_WAIT: Int = 5

    val mPageHandlerThread: HandlerThread = HandlerThread("page-handler-thread")

    private val PAGES: MutableList<Page> = ArrayList()

    // pages of a single chapter
    class ChapterBuf {
        var bookId = 0
        var ChapterStatus = 0
        var chapter = 0
        var pages: List<Page>? = null
        var len = 0L
        // Null when pages is null, not zero.
        fun pageSize() = pages?.size


        fun getPage(index: Int?): Page? {
            // Out-of-range indexes give null rather than throwing. With 3 pages, index 2 returns
            // the last page and index 3 or -1 returns null. With pages null the size counts as -1,
            // so every index returns null.
            if (index == null || (pages?.size ?: -1) <= index || index < 0) return null
            return pages?.get(index)
        }

        companion object {
            val STATUS_READY = 1
            val STATUS_NOT_LOAD = 2
            val STATUS_NOT_PAY = 3
        }
    }


    class PageRenderInfo(w: Int, h: Int) {
        var page: Page? = null
        private var screenWidth = w
        private var screenHeight = h
        /**
         * RGB_565 uses 2 bytes per pixel, so a 1080x1920 screen costs 1080*1920*2 = 4,147,200
         * bytes for each PageRenderInfo.
         */
        var bitmap =
            Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565)
        /**
         * Draws straight into bitmap, so whatever is painted here is what the bitmap holds.
         */
        var canvas: Canvas = Canvas(bitmap)
    }

    /** 继续内部细分为Line*/
    class Page internal constructor() {
        var beginPos: Int = 0
            private set
        var endPos: Int = 0
            private set
        var totalPages: Int = 0
        /**
         * chapter and index stay at -1 until assigned.
         */
        var chapter: Int = -1
        var index: Int = -1

        val lines: MutableList<PageHandler.Line> = ArrayList()

    }

    /** 段落 */
    data class Line(val charBeginPos: Int, val charEndPos: Int, val content: String)

    /**
     * Each setter returns this so calls can be chained; any value not set stays 0 or null when
     * build runs.
     */
    class Builder {
        private var w: Int = 0
        private var h: Int = 0
        private var bookId: Int = 0
        private var chaptersList: List<BookCatalogs.BookCatalog>? = null
        private var listener: ReadStateListener? = null

        fun setSize(w: Int, h: Int): Builder {
            this.w = w
            this.h = h
            return this
        }

        fun setBookId(bookId: Int): Builder {
            this.bookId = bookId
            return this
        }

        fun setChaptersList(chaptersList: List<BookCatalogs.BookCatalog>?): Builder {
            this.chaptersList = chaptersList
            return this
        }

        fun setReadStateListener(listener: ReadStateListener?): Builder {
            this.listener = listener
            return this
        }


        fun build(): PageHandler {
            return PageHandler(w, h, bookId, chaptersList, listener)
        }
    }


    fun postAction(action : Int, bookId: Int, chapterId: Int){

    }
}
