package com.ixdatia.browser.page.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * A tab button of the main screen's bottom bar: its label (android:text) turns red while its page
 * is shown, and a red dot in its top right corner marks news (setFlag with a value other than 0).
 */
class TabView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var flag = 0
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F03C3C") }

    init {
        setTabSelected(false)
    }

    fun setTabSelected(selected: Boolean) {
        isSelected = selected
        setTextColor(Color.parseColor(if (selected) "#E8554D" else "#666666"))
    }

    fun setFlag(flag: Int) {
        this.flag = flag
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (flag != 0) {
            val radius = 4 * resources.displayMetrics.density
            canvas.drawCircle(width * 0.7f, radius * 2, radius, dotPaint)
        }
    }
}
