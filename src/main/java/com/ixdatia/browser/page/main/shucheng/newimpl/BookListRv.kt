/*
 * Makes a RecyclerView ask every ViewPager among its ancestors not to intercept, on each touch
 * event it receives, so its own scrolling keeps the gesture.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent

class BookListRv : RecyclerView {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context) : this(context, null, 0) {
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Super runs first and its result is returned unchanged; the climb only adds the disallow
        // request.
        val dispatchTouchEvent = super.dispatchTouchEvent(ev)
        var p: ViewParent? = this

        // Keep every enclosing ViewPager from intercepting this list's touches
        do {
            // Moves one level up per pass, starting at this view's parent and stopping once the
            // parent is null.
            p  =p?.parent
            if (p is ViewPager) {
                p.requestDisallowInterceptTouchEvent(true)
            }
        }while (p!=null)

        return dispatchTouchEvent
    }
}
