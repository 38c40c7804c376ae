/*
 * A bookmark: book, chapter, title, start and end positions, and a description.
 */
package com.ixdatia.browser.bean.support

class BookMarkBean(var book_id: Int,
                   var chapter: Int,
                   var title: String?,
                   var startPos: Int,
                   var endPos: Int,
                   var desc: String?)
