/*
 * Adds a fast-scroll thumb to a RecyclerView through two hooks that share one closure. An item
 * decoration draws the thumb over the rows on each frame. An item touch listener claims touches
 * that start near the right edge and turns the finger's height into an adapter position. The
 * shared dragging flag is set on ACTION_DOWN and cleared on up or cancel.
 */
package com.ixdatia.browser.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent

/**
 * A thumb on the right edge of a long vertical list: it shows where the list is, and dragging it
 * jumps through the list.
 */
object RvFastScroller {

    fun initFastScroller(rv: RecyclerView?) {
        rv ?: return
        // The thumb is 8 dp wide and at least 48 dp tall; at density 2 that is 16 px by 96 px.
        val width = 8 * rv.resources.displayMetrics.density
        val minHeight = 6 * width
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66000000 }
        var dragging = false
        // This is the scrollable distance in px. At zero or less the list fits, so nothing is
        // drawn and no touch is claimed.
        fun range() = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                if (range() <= 0) return
                // The height is proportional to how much of the content is visible: a 1000 px view
                // over a 5000 px range gives 200 px.
                val h = Math.max(minHeight, parent.height.toFloat() * parent.height / parent.computeVerticalScrollRange())
                val top = (parent.height - h) * parent.computeVerticalScrollOffset() / range()
                c.drawRoundRect(parent.width - width, top, parent.width.toFloat(), top + h, width / 2, width / 2, paint)
            }
        })
        rv.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
                // The touch zone is three thumb widths wide, wider than the drawn thumb.
                if (e.action == MotionEvent.ACTION_DOWN) dragging = range() > 0 && e.x >= view.width - 3 * width
                return dragging
            }

            override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {
                val count = view.adapter?.itemCount ?: 0
                // Halfway down a 200-item list gives 100; the clamp keeps drags past either edge
                // in range.
                val position = (e.y / view.height * count).toInt().coerceIn(0, Math.max(0, count - 1))
                (view.layoutManager as? LinearLayoutManager)?.let {
                    // A reversed layout puts position 0 at the bottom, so the index is mirrored.
                    it.scrollToPositionWithOffset(if (it.reverseLayout) count - 1 - position else position, 0)
                }
                if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) dragging = false
            }
        })
    }
}
