package com.ixdatia.browser.bean.support

/**
 * One cached book: size is shown as text and recomputed from the book's folder.
 */
class BookCacheRecord(var bookId: Int,
                      var lastIndex: Int,
                      var book_name: String?,
                      var author: String?,
                      var face_url: String?,
                      var intro: String?,
                      var cate_name: String?,
                      var status: Int,
                      var size: String = "0B")
