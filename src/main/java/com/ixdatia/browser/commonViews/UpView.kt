/*
 * A ViewFlipper that shows its children in turn on a timer. Two translate animations make the
 * outgoing line rise out of the top while the next one enters from below.
 */
package com.ixdatia.browser.commonViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

/**
 * Vertical marquee: shows one line at a time, each new line sliding up from below every three
 * seconds.
 */
class UpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    init {
        flipInterval = 3000
        // The Y values are fractions of the view's own height: the incoming view moves from 1 to
        // 0, the outgoing view from 0 to -1, each over 500 ms.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    private fun slide(fromY: Float, toY: Float) = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = 500 }

    fun setViews(views: List<View>) {
        stopFlipping()
        removeAllViews()
        views.forEach { addView(it) }
        // Flipping starts only with two or more views, so a single line stays still.
        if (views.size > 1) startFlipping()
    }
}
