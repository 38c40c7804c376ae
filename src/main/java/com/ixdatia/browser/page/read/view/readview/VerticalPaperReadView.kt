/*
 * Slides pages vertically: going forward, the old page moves up off the new one, and going back,
 * the previous page comes down over the old one.
 */
package com.ixdatia.browser.page.read.view.readview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadViewListener

/**
 * Flip style 4: like PaperReadView, but pages slide up and down and swipes go up and down.
 */
class VerticalPaperReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    listener: ReadViewListener?
) : BaseReadView(context, sourceStatus, sourceId, bookId, chapters, listener) {

    /**
     * Makes BaseReadView's swipe go by dy, so a swipe up (dy < 0) turns forward.
     */
    override val vertical = true

    override fun drawTurn(canvas: Canvas, old: Bitmap, new: Bitmap, progress: Float, forward: Boolean) {
        if (forward) {
            canvas.drawBitmap(new, 0f, 0f, null)
            // At progress 0.5 on a 1000 px tall view, the old page's top is at -500.
            canvas.drawBitmap(old, 0f, -height * progress, null)
        } else {
            canvas.drawBitmap(old, 0f, 0f, null)
            canvas.drawBitmap(new, 0f, -height * (1 - progress), null)
        }
    }
}
