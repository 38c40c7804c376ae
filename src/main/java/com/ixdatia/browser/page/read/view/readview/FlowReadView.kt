package com.ixdatia.browser.page.read.view.readview

import android.app.Activity
import android.graphics.Canvas

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadViewListener
import com.ixdatia.browser.page.read.view.pageloader.PageLoader

/**
 * Flip style 3, continuous scrolling: the current page and the next one are drawn one above the
 * other, offset by how far the finger has scrolled. When the offset passes a page's height (or goes
 * above the top), PageLoader's cursor moves one page and the offset is taken back by that height.
 */
class FlowReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    listener: ReadViewListener?
) : BaseReadView(context, sourceStatus, sourceId, bookId, chapters, listener) {

    private var offset = 0f
    private var moving = false

    override val turnDuration = 0L

    override val pageOffset: Float
        get() = offset

    override fun drawPage(canvas: Canvas) {
        canvas.drawBitmap(loader.curBitmap, 0f, -offset, null)
        canvas.drawBitmap(loader.nextBitmap, 0f, height - offset, null)
    }

    override fun drag(dy: Float) {
        if (moving) return
        offset += dy
        if (offset >= height || offset < 0) {
            val forward = offset > 0
            moving = true
            loader.movePageCursor(forward) { result ->
                moving = false
                if (result == PageLoader.TURING_SUCC) {
                    offset += if (forward) -height else height
                    onFlip()
                } else {
                    offset = 0f
                    onTurnFailed(forward)
                }
                invalidate()
            }
        }
        invalidate()
    }

    override fun swipe(dx: Float, dy: Float) {
    }
}
