/*
 * Chapter callback that ignores its argument, for callers needing a non-null one.
 */
package com.ixdatia.browser.page.read.view.pageloader

import com.ixdatia.browser.bean.ChapterWrapper

internal object NoOpChapterCallback : (ChapterWrapper?) -> Unit {
    override fun invoke(p1: ChapterWrapper?) {
    }
}
