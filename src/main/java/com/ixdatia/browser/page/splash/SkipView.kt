/*
 * Paints a dark translucent disc, a coloured rim arc whose sweep follows the stored progress, and
 * centred white text; setProgress clamps its input and triggers the redraw.
 */
package com.ixdatia.browser.page.splash

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The splash's round skip button: "跳过" in a grey disc whose rim fills clockwise with the
 * countdown progress (0..1). A tap on it skips the rest of the countdown.
 */
class SkipView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var progress = 0f
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    fun setProgress(progress: Float) {
        this.progress = Math.max(0f, Math.min(1f, progress))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = 2 * density
        // Subtracting the stroke keeps the rim inside the view: at density 2, a 40 dp (80 px) view
        // gets a 4 px stroke and a 36 px radius.
        val radius = Math.min(width, height) / 2f - stroke
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#99000000")
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.parseColor("#E8554D")
        arcBounds.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        // The arc starts at -90°, the top, so a progress of 0.25 sweeps 90° to the right-hand
        // side.
        canvas.drawArc(arcBounds, -90f, 360f * progress, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = 12 * density
        paint.textAlign = Paint.Align.CENTER
        // Shifting by half of ascent plus descent puts the text's middle, not its baseline, on the
        // vertical centre.
        canvas.drawText("跳过", width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
