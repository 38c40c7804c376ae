/*
 * Table and column names used when building the bookmark table.
 */
package com.ixdatia.browser.db

object BookMarkMeta {
    val NAME = "TABLE_BOOK_MARK"
    val BOOK_ID = "book_id"
    val CHAPTER = "chapter"
    val TITLE = "title"
    val STARTPOS = "start_pos"
    val ENDPOS = "end_pos"
    val DESC = "desc"
}
