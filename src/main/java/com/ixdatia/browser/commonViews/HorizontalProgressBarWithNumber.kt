/*
 * Draws the platform horizontal progress bar, then writes a centred percentage label over it on
 * every redraw.
 */
package com.ixdatia.browser.commonViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar

/**
 * Horizontal progress bar (0..100) with the percentage written in its middle.
 */
class HorizontalProgressBarWithNumber @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    init {
        max = 100
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ascent is negative, so subtracting the mean of descent and ascent lowers the
        // baseline until the glyphs' middle sits at half the height; for example, ascent -28 and
        // descent 8 on a 40 px bar give 20 + 10 = 30.
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        // Because max is set to 100, the label equals progress; integer division rounds down if
        // max is changed, so 2 of 3 shows 66%.
        canvas.drawText("${progress * 100 / max}%", width / 2f, baseline, textPaint)
    }
}
