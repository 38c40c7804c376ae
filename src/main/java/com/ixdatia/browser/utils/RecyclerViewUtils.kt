package com.ixdatia.browser.utils

import android.support.v7.widget.RecyclerView

/**
 * Common set-up of the long chapter lists: their size doesn't follow the content and rows are not
 * animated, so reversing or refilling a catalog of hundreds of rows redraws at once.
 */
object RecyclerViewUtils {
    @JvmStatic
    fun setup(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
    }
}
