/*
 * Forwards bookmark saves, lookups and removals to BookMarkDao. getBookMarks copies the DAO result
 * with toList, and hasBookMark passes both bookId and desc to the DAO check.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.BookMarkBean
import com.ixdatia.browser.db.BookMarkDao

object BookMarkManager {
    fun saveBookMark(bookMarkBean: BookMarkBean?){
        BookMarkDao.saveBookMark(bookMarkBean)
    }

    fun hasBookMark(bookId:Int?,desc:String?):Boolean{
        return BookMarkDao.hasBookMark(bookId, desc)
    }

    fun getBookMarks(bookId:Int?):List<BookMarkBean>{
        return BookMarkDao.getBookMarks(bookId).toList()
    }

    fun remove(bookId:Int){
        return BookMarkDao.remove(bookId)
    }
}
