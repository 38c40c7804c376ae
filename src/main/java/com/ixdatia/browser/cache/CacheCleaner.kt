package com.ixdatia.browser.cache

import com.ixdatia.browser.db.HistoryDao
import com.ixdatia.browser.utils.PrefsProvider

/**
 * Clears what belongs to the previous account when the user logs in or out.
 */
object CacheCleaner {
    /**
     * The cached server answers (home, mall, shelf pages), kept in the main cache store.
     */
    fun clearCache() {
        PrefsProvider.mainCache.removeAll()
    }

    /**
     * The reading history of the user database.
     */
    fun clearData() {
        HistoryDao.hardDeleteAll()
    }
}
