package com.ixdatia.browser.page.bookcache

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.ViewGroup
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.manager.BookCacheRecordManager
import rx.functions.Func1

/** The cached-books list, loaded with each book's size (BookCacheActivity maps to it on the io thread). */
object LoadBookCacheRecords : Func1<Any?, List<BookCacheRecord>> {
    override fun call(t: Any?): List<BookCacheRecord> = BookCacheRecordManager.getBookCacheInfos()
}

/** Slides the pop-up holder in from below over ms once it is laid out. */
class PopUpShowRunnable(private val stub: ViewGroup, private val activity: Activity, private val layoutId: Int, private val ms: Long) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        ObjectAnimator.ofFloat(stub, "translationY", stub.height.toFloat(), 0f).setDuration(ms).start()
    }
}

/** Empties the pop-up holder when its hiding animation ends. */
class PopUpHideListener(private val stub: ViewGroup) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        stub.removeAllViews()
        stub.translationY = 0f
    }
}
