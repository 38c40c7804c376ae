package com.ixdatia.browser.page.read.view.readview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadViewListener

/**
 * Flip style 1: the old page slides off to the left over the next one; turning back, the previous
 * page slides in from the left over the old one.
 */
class PaperReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    listener: ReadViewListener?
) : BaseReadView(context, sourceStatus, sourceId, bookId, chapters, listener) {

    override fun drawTurn(canvas: Canvas, old: Bitmap, new: Bitmap, progress: Float, forward: Boolean) {
        if (forward) {
            canvas.drawBitmap(new, 0f, 0f, null)
            canvas.drawBitmap(old, -width * progress, 0f, null)
        } else {
            canvas.drawBitmap(old, 0f, 0f, null)
            canvas.drawBitmap(new, -width * (1 - progress), 0f, null)
        }
    }
}
