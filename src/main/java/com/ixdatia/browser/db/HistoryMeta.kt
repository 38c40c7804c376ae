/*
 * Holds the table name and column-name strings for the reading-history table, so every query and
 * insert uses the same spelling for each name.
 */
package com.ixdatia.browser.db

/**
 * 阅读历史表字段
 */

object HistoryMeta {
    val NAME = "TABLE_HISTORY"

    val BOOK_ID = "book_id"

    val SOURCE_ID="source_id"
    //novel
    val BOOK_NAME = "book_name"
    val AUTHOR = "author"
    val COVER = "cover"
    val INTRO = "intro"
    val CATE_NAME = "cate_name"
    val CATE_ID = "cate_id"
    val READ_TIME="read_time"
    val STATE = "state"
    val STATE_LOCAL = "state_local"
}
