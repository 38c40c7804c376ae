/*
 * Extends SwipeRefreshLayout so that one listener gets both pull-to-refresh and load-more calls.
 * The load-more check is a scroll listener that is attached to each RecyclerView child as it is
 * added. setMode gates load-more, and DISABLED also turns off the pull gesture. Callers stop the
 * spinner with finish or one of its aliases.
 */
package com.ixdatia.browser.commonViews

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

/**
 * Pull down to refresh; a list that is scrolled to its end asks for more (in Mode.BOTH).
 * The list is the RecyclerView child.
 */
class RefreshLoadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    enum class Mode {
        BOTH, REFRESH, DISABLED;

        companion object {
            @JvmStatic
            fun getDefaultMode() = BOTH
        }
    }

    /** Callers override onLoad or onLoadMore: both name the same event. */
    interface RefreshLoadListener {
        fun onRefresh()
        /**
         * The scroll listener only ever calls onLoadMore, and this default forwards it to onLoad.
         * If a listener overrides onLoadMore, its onLoad runs only when onLoadMore calls it.
         */
        fun onLoadMore() = onLoad()
        fun onLoad() {}
    }

    abstract class SimpleRefreshLoadListener : RefreshLoadListener {
        override fun onRefresh() {}
        override fun onLoad() {}
    }

    abstract class DefaultRefreshLoadListener : RefreshLoadListener {
        override fun onRefresh() {}
        override fun onLoadMore() {}
    }

    private var mListener: RefreshLoadListener? = null
    private var mMode = Mode.getDefaultMode()

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Load-more fires only when the list comes to rest in BOTH mode, no refresh is
            // running, the list cannot scroll further down and it can scroll up. The last check
            // keeps a list that fits on screen from asking for more.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mMode == Mode.BOTH && !isRefreshing
                && !recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)
            ) {
                mListener?.onLoadMore()
            }
        }
    }

    init {
        setOnRefreshListener { mListener?.onRefresh() }
    }

    override fun onViewAdded(child: View?) {
        // Only a direct RecyclerView child gets the scroll listener, so a list nested deeper never
        // triggers load-more.
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(mScrollListener)
    }

    fun setRefreshLoadListener(listener: RefreshLoadListener?) {
        mListener = listener
    }

    fun setMode(mode: Mode) {
        mMode = mode
        // DISABLED also blocks the pull gesture; REFRESH keeps the pull but never loads more.
        isEnabled = mode != Mode.DISABLED
    }

    fun finish() {
        isRefreshing = false
    }

    fun finishRefresh() = finish()

    fun finishRefreshing() = finish()

    fun finishRefreshLoad() = finish()

    companion object {
        @JvmField
        val MODE_REFRESH = Mode.REFRESH
    }
}
