package com.ixdatia.browser.page.read.view.readview

import android.app.Activity

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.page.read.view.ReadViewListener

/**
 * Flip style 5: the new page shows at once, with no animation.
 */
class OriginReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    listener: ReadViewListener?
) : BaseReadView(context, sourceStatus, sourceId, bookId, chapters, listener) {

    override val turnDuration = 0L
}
