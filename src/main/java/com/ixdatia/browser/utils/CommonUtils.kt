/*
 * Smooth-scrolls a RecyclerView that has a LinearLayoutManager so that an adapter position comes
 * to rest a chosen number of pixels from the top edge. It also checks whether a given activity
 * class is at the top of the current task. Neither method keeps any state between calls.
 */
package com.ixdatia.browser.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

object CommonUtils {
    /**
     * Works only when the layout manager is a LinearLayoutManager; any other layout manager, or a
     * null view, makes this call do nothing.
     */
    fun smoothScrollToPositionWithOffset(rv: RecyclerView?, adapterPosition: Int, offset: Int) {
        val lm = rv?.layoutManager
        if (lm is LinearLayoutManager) {
            val linearSmoothScroller = object : LinearSmoothScroller(rv?.context) {
                override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                    return (lm as LinearLayoutManager).computeScrollVectorForPosition(targetPosition)
                }

                // The snap preference is ignored: -1 (snap to start) lines the view's top up with
                // the list's top, then the offset is added. For example, a view at 500 px gives
                // -500, and an offset of 100 gives -400, so the view stops 100 px below the top.
                override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
                    val dx = super.calculateDyToMakeVisible(view, -1)
                    return dx + offset
                }
            }
            linearSmoothScroller.targetPosition = adapterPosition
            rv?.layoutManager?.startSmoothScroll(linearSmoothScroller)
        }
    }

    /**
     * Reads only the single top task and compares the fully qualified class name of its top
     * activity. A null context or an empty name returns false.
     */
    fun isForeground(context: Context?, className: String): Boolean {
        if (context == null || TextUtils.isEmpty(className)) return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn = list[0].topActivity
            if (className == cpn?.className) return true
        }
        return false
    }
}
