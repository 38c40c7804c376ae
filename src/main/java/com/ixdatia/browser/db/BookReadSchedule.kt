/*
 * Table and column names for the per-book reading position table.
 */
package com.ixdatia.browser.db

object BookReadSchedule {
    val NAME = "TABLE_BOOK_READ_SCHEDULE"
    val BOOK_ID = "book_id"
    val CHAPTER_INDEX = "chapter_index"
    val START_POS = "start_pos"
    val END_POS = "end_pos"
}
