package com.ixdatia.browser.db

/**
 * The two database files. helper keeps the shelf, cached-book records, read progress and
 * bookmarks; userHelper keeps the reading history of the signed-in user, which
 * CacheCleaner.clearData empties when another user logs in.
 */
object DB {
    val helper = DatabaseHelper("pzzs.db")
    val userHelper = DatabaseHelper("pzzs_user.db")
}
