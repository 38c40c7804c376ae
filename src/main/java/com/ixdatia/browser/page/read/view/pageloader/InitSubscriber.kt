/*
 * Reports the result of opening a chapter and then prepares its neighbours off the main thread.
 * onSuccess tells cb whether the loader has a current chapter, and on success also tells the
 * listener the chapter id. It then runs PrepareChaptersFunc on the IO scheduler to fill the
 * loader's next and previous chapters. onFinish then either restores the byte position given by
 * startPos or saves the current page's range as reading progress.
 */
package com.ixdatia.browser.page.read.view.pageloader

import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import rx.Observable
import rx.schedulers.Schedulers

/**
 * 初始化章节后回调结果，并在后台预加载前后章节
 */
internal class InitSubscriber(
    val loader: PageLoader,
    private val cb: ((Boolean) -> Unit)?,
    private val reInit: Boolean,
    private val startPos: Int
) :
    SimpleEasySubscriber<Any?>() {

    override fun onSuccess(res: Any?) {
        if (loader.mCurChapter == null) {
            cb?.invoke(false)
        } else {
            loader.listener?.onChapterChanged(loader.mCurChapterId)
            cb?.invoke(true)
        }
        // Preparation starts even when mCurChapter is null, after cb has already reported false.
        Observable
            .just<Void>(null)
            .map(
                PrepareChaptersFunc(this)
            )
            .subscribeOn(Schedulers.io())
            .subscribe(PrepareChaptersSubscriber())
    }

    override fun onFail(error: String?) {
        cb?.invoke(false)
    }

    override fun onFinish(succ: Boolean, res: Any?, t: Throwable?) {
        // A re-init puts the cursor back at startPos and saves no progress; otherwise progress is
        // saved only when a current page exists.
        if (reInit) {
            loader.mCurBytePos = startPos
        } else {
            loader.mCurPage?.page?.let {
                SettingManager.getInstance()
                    .saveReadProgress(loader.bookId, loader.mCurChapterId, it.beginPos, it.endPos)
            }
        }
    }
}
