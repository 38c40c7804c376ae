/*
 * Forwards saving, lookup and removal of reading progress to ReadScheduleDao, which is imported
 * under the alias BookReadScheduleDao. deleteCachedBook removes only the progress record, and any
 * IOException is printed instead of rethrown.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.BookReadScheduleBean
import com.ixdatia.browser.db.ReadScheduleDao as BookReadScheduleDao
import java.io.IOException

object BookReadScheduleManager {
    fun saveReadProgress(bookReadScheduleBean: BookReadScheduleBean?){
        BookReadScheduleDao.saveReadProgress(bookReadScheduleBean)
    }

    fun getByBookId(bookId:Int?):BookReadScheduleBean?{
        return BookReadScheduleDao.getByBookId(bookId)
    }

    fun deleteCachedBook(bookId:Int){
        try {
            BookReadScheduleDao.remove(bookId)
        }catch (e:IOException) {
            e.printStackTrace()
        }
    }
}
