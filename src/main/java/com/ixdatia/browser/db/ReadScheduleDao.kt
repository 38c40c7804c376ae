/*
 * Stores and reads one reading-progress row per book id in the BookReadSchedule table.
 * saveReadProgress looks the book up with getByBookId, then inserts or updates a row built by
 * toValues. toBookReadShedule turns a cursor row back into a bean, and remove deletes a book's row
 * by id. Each method takes a database and defaults to DB.helper's writable or readable one.
 */
package com.ixdatia.browser.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixdatia.browser.bean.support.BookReadScheduleBean

/**
 * 阅读进度表操作逻辑
 */
object ReadScheduleDao {

    fun saveReadProgress(bookReadScheduleBean: BookReadScheduleBean?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        bookReadScheduleBean?.apply {
            // This is an upsert done by hand. A null lookup means the book has no row yet, so a
            // new row is inserted; otherwise the existing row for this bookId is overwritten.
            if (getByBookId(bookId, db) == null) {
                db.insert(BookReadSchedule.NAME, BookReadSchedule.BOOK_ID, toValues(this))
            } else {
                db.update(BookReadSchedule.NAME, toValues(this),
                        "${BookReadSchedule.BOOK_ID}=?", arrayOf(bookId.toString()))
            }
        }
    }

    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DB.helper.readableDatabase): BookReadScheduleBean? {
        var ret: BookReadScheduleBean? = null
        // A null bookId skips the query, so the method returns null.
        bookId?.apply {
            val cur = db.query(BookReadSchedule.NAME, null,
                    "${BookReadSchedule.BOOK_ID}=?", arrayOf(bookId.toString()), null, null, null)
            // Only the first matching row is read, and the cursor is closed whether or not a row
            // was found.
            if (cur.moveToFirst()) {
                ret = toBookReadShedule(cur)
            }
            cur.close()
        }
        return ret
    }

    /**
     * The cursor must already sit on a row that holds all four progress columns.
     */
    fun toBookReadShedule(cursor: Cursor): BookReadScheduleBean {
        val ret =BookReadScheduleBean(
                cursor.getInt(cursor.getColumnIndex(BookReadSchedule.BOOK_ID)),
                cursor.getInt(cursor.getColumnIndex(BookReadSchedule.CHAPTER_INDEX)),
                cursor.getInt(cursor.getColumnIndex(BookReadSchedule.START_POS)),
                cursor.getInt(cursor.getColumnIndex(BookReadSchedule.END_POS)))
        return ret
    }

    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM ${BookReadSchedule.NAME} WHERE ${BookReadSchedule.BOOK_ID}=?", arrayOf(bookId))
    }

    private fun toValues(bookReadScheduleBean: BookReadScheduleBean?): ContentValues {
        val contentValues: ContentValues = ContentValues()
        bookReadScheduleBean?.apply {
            contentValues.put(BookReadSchedule.BOOK_ID, bookId)
            contentValues.put(BookReadSchedule.CHAPTER_INDEX, currentChapter)
            contentValues.put(BookReadSchedule.START_POS, m_mbBufBeginPos)
            contentValues.put(BookReadSchedule.END_POS, m_mbBufEndPos)
        }
        return contentValues
    }
}
