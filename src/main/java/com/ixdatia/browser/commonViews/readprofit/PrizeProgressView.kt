/*
 * Draws a ring fitted to the largest centred square. setProgress clamps and stores a fraction,
 * then invalidates; onDraw paints a pale full circle and then a solid arc on top of it.
 */
package com.ixdatia.browser.commonViews.readprofit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * The ring around the read-reward icon: a faint full circle and an arc for the progress (0..1).
 */
class PrizeProgressView(context: Context?) : View(context) {
    private var mProgress = 0f
    private val mRect = RectF()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    fun setProgress(progress: Float) {
        // Out-of-range input is pinned, so 1.4 draws a full ring and -0.2 draws none.
        mProgress = Math.max(0f, Math.min(1f, progress))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = mPaint.strokeWidth / 2
        val size = Math.min(width, height).toFloat()
        // The square is inset by half the stroke width so the ring is not clipped at the edges;
        // for example, a 100×60 view with a 6 px stroke gives the rect 23, 3, 77, 57.
        mRect.set((width - size) / 2 + half, (height - size) / 2 + half, (width + size) / 2 - half, (height + size) / 2 - half)
        mPaint.color = Color.parseColor("#33FF0000")
        canvas.drawArc(mRect, 0f, 360f, false, mPaint)
        mPaint.color = Color.parseColor("#FF0000")
        // A start angle of -90 begins the arc at twelve o'clock, and it sweeps clockwise; a
        // progress of 0.25 ends it at three o'clock.
        canvas.drawArc(mRect, -90f, 360f * mProgress, false, mPaint)
    }
}
