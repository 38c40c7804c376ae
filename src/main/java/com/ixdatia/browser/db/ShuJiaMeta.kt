/*
 * Holds the table name and column-name strings for the bookshelf table. FACE_URL maps to the
 * column named cover.
 */
package com.ixdatia.browser.db

/**
 * 书架
 */

object ShuJiaMeta {
    val NAME = "TABLE_SHUJIA"

    val BOOK_ID = "book_id"
    //novel
    val BOOK_NAME = "book_name"
    val AUTHOR = "author"
    val FACE_URL = "cover"
    val INTRO = "intro"
    val CATE_NAME = "cate_name"
    val STATUS = "status"
    val LAST_NAME = "last_name"
    val LAST_INDEX = "last_index"
    val LAST_UPTIME = "last_uptime"
    val RECENT_READING_TIME="recent_reading_time"
    val HAS_NEW="has_new"
    val STATE = "state"

}
