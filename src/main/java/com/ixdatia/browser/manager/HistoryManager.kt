/*
 * Passes local history reads, writes and deletes to the history DAO, which is imported under an
 * alias, and builds requests that sync history with the server. saveOrUpdate wraps one item in a
 * single-element list and uses that item's own state_local as the state. syncWithServer puts the
 * lists to post and delete, the page and the alldel flag into one HistoryRequest and returns the
 * API's observable.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.History
import com.ixdatia.browser.bean.HistoryRequest
import com.ixdatia.browser.bean.HistoryResp
import com.ixdatia.browser.db.HistoryDao as HistoryDb
import rx.Observable

object HistoryManager {
    /**
     * A null history is ignored and nothing is written.
     */
    fun saveOrUpdate(history: History?) {
        if (history != null) {
            saveOrUpdateSome(mutableListOf<History>().apply { add(history) }, history.state_local)
        }
    }

    fun hardDeleteAll() = HistoryDb.hardDeleteAll()

    private fun saveOrUpdateSome(list: MutableList<History>, state: Int) {
        HistoryDb.saveOrUpdateSome(list, state)
    }

    fun getAll() = HistoryDb.getAll()

    fun getDeleted() = HistoryDb.getDeleted()

    fun getNew() = HistoryDb.getNew()

    fun softDelete(bookId: Int?) {
        HistoryDb.softDelete(bookId)
    }

    fun deleteSome(list: MutableList<Int>?) {
        HistoryDb.deleteSome(list)
    }

    fun softDeleteAll() {
        HistoryDb.softDeleteAll()
    }

    fun syncWithServer(
        post: MutableList<History>? = null,
        delete: MutableList<History>? = null,
        page: Int? = 1,
        alldel: Int? = null
    ): Observable<HistoryResp> {
        // With no arguments this requests page 1, with nothing to post or delete and no alldel
        // flag.
        val request = HistoryRequest(post, delete, page, alldel)
        // The identity map emits the same response objects the API call produces.
        return BookApi.getInstance().syncHistory(request).map { it }
    }
}
