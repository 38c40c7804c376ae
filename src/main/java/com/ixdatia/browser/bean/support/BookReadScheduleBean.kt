/*
 * Reading position of a book: chapter plus the buffer's begin and end.
 */
package com.ixdatia.browser.bean.support

class BookReadScheduleBean(var bookId: Int,
                           var currentChapter: Int,
                           var m_mbBufBeginPos: Int,
                           var m_mbBufEndPos: Int)
