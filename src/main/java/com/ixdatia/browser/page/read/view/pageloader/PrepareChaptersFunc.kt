/*
 * Fills the loader's neighbouring chapter slots by calling prepareChapter on both sides of the
 * current id.
 */
package com.ixdatia.browser.page.read.view.pageloader

import rx.functions.Func1

internal class PrepareChaptersFunc(private val subscriber: InitSubscriber) : Func1<Void?, Unit> {
    /**
     * Runs on an IO thread (see InitSubscriber) and prepares the next chapter before the previous
     * one; with current id 5 that is 6, then 4.
     */
    override fun call(it: Void?) {
        subscriber.loader.mNextChapter =
            subscriber.loader.prepareChapter(subscriber.loader.mCurChapterId + 1)
        subscriber.loader.mPreChapter =
            subscriber.loader.prepareChapter(subscriber.loader.mCurChapterId - 1)
    }
}
