/*
 * Tracks whether one bound RecyclerView is scrolled to its top and reports this through two
 * optional callbacks.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.support.v7.widget.RecyclerView

class ScScrollHandler {

    /**
     * Guards onLeaveTop so it fires once per departure from the top; onScrollToTop fires on every
     * scroll event while the list cannot scroll up.
     */
    private var isScrollToTop = true

    private var mRecyclerView : RecyclerView? = null
    var onScrollToTop : (()->Unit)? = null
    var onLeaveTop : (()->Unit)? = null

    private var mOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            checkScrollStatus(recyclerView)
        }
    }

    fun bindRecyclerView(recyclerView: RecyclerView?){
        mRecyclerView?.removeOnScrollListener(mOnScrollListener)
        mRecyclerView = recyclerView
        mRecyclerView?.addOnScrollListener(mOnScrollListener)
        // Resetting to true and checking at once reports the new list's state: at the top gives
        // onScrollToTop, otherwise onLeaveTop.
        isScrollToTop = true
        checkScrollStatus(mRecyclerView)
    }

    private fun checkScrollStatus(recyclerView: RecyclerView?){
        if (recyclerView == null){
            return
        }
        if (!recyclerView.canScrollVertically(-1)){
            isScrollToTop = true
            onScrollToTop?.invoke()
        }else if (isScrollToTop){
            isScrollToTop = false
            onLeaveTop?.invoke()
        }
    }
}
