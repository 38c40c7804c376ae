package com.ixdatia.browser.commonViews.readprofit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Share progress of a snatch round: a rounded bar filled to the sold percentage. Status 0 (the
 * round is not running) leaves the bar empty.
 */
class SnatchProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var progress = 0

    fun setStatus(status: Int) {
        if (status == 0) progress = 0
        invalidate()
    }

    /** percent: 0..100 */
    fun setProgress(percent: Int) {
        progress = percent.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#EEEEEE")
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (progress > 0) {
            rect.right = width * progress / 100f
            paint.color = Color.parseColor("#FA4028")
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
