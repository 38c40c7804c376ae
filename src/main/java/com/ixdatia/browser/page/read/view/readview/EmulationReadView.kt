package com.ixdatia.browser.page.read.view.readview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadViewListener

/**
 * Flip style 2, a page curl: the turned page folds over along a vertical line that moves from the
 * right edge to the left; the folded flap shows the page's back (its mirror image, paled) and the
 * page underneath shows beyond the fold. Turning back unfolds the previous page the other way.
 */
class EmulationReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    listener: ReadViewListener?
) : BaseReadView(context, sourceStatus, sourceId, bookId, chapters, listener) {

    private val backPaint = Paint().apply { color = Color.argb(160, 255, 255, 255) }
    private val foldPaint = Paint().apply {
        color = Color.argb(90, 0, 0, 0)
        strokeWidth = 4f
    }

    override fun drawTurn(canvas: Canvas, old: Bitmap, new: Bitmap, progress: Float, forward: Boolean) {
        if (forward) {
            drawFold(canvas, old, new, width * (1 - progress))
        } else {
            drawFold(canvas, new, old, width * progress)
        }
    }

    /** top is folded at x = fold; under shows to the right of the fold. */
    private fun drawFold(canvas: Canvas, top: Bitmap, under: Bitmap, fold: Float) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawBitmap(under, 0f, 0f, null)
        canvas.save()
        canvas.clipRect(0f, 0f, fold, h)
        canvas.drawBitmap(top, 0f, 0f, null)
        canvas.restore()
        // The flap: the part of top right of the fold, mirrored onto its left.
        val flapLeft = Math.max(0f, 2 * fold - w)
        canvas.save()
        canvas.clipRect(flapLeft, 0f, fold, h)
        canvas.scale(-1f, 1f, fold, 0f)
        canvas.drawBitmap(top, 0f, 0f, null)
        canvas.restore()
        canvas.drawRect(flapLeft, 0f, fold, h, backPaint)
        canvas.drawLine(fold, 0f, fold, h, foldPaint)
    }
}
