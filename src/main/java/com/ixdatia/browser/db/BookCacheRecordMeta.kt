/*
 * Names the book cache table and its columns; FACE_URL is stored in the column cover.
 */
package com.ixdatia.browser.db

object BookCacheRecordMeta {
    val NAME = "TABLE_BOOK_CACHE_RECORD"

    val BOOK_ID = "book_id"

    val BOOK_NAME = "book_name"

    val AUTHOR = "author"

    val FACE_URL = "cover"

    val INTRO = "intro"

    val CATE_NAME = "cate_name"

    val STATUS = "status"

    val LAST_INDEX = "last_index"
}
