package com.ixdatia.browser.page.main.shujia.anim

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The shelf's book animation: openBook grows the tapped cover, then runs onOpened (the reader
 * opens); closeBook brings the cover back to its size when the reader closes.
 */
class BookAnimView(context: Context) : View(context) {

    fun openBook(parent: ViewGroup, target: View, onOpened: () -> Unit) {
        target.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction { onOpened() }.start()
    }

    fun closeBook(target: View) {
        target.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }
}
