/*
 * Stores one cache record per book in a SQLite table whose table and column names come from
 * BookCacheRecordMeta. Every method defaults to the readable or writable database of DB.helper,
 * but a caller can pass its own handle so several calls share one database. Writes go through
 * saveOrInsert, which looks the book id up first and then inserts or updates. Rows become
 * BookCacheRecord objects through toBookCacheRecord, and toValues turns a record back into column
 * values.
 */
package com.ixdatia.browser.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixdatia.browser.bean.support.BookCacheRecord

object BookCacheRecordDao {

    /**
     * Counts rows with COUNT(1); if the cursor yields no row the result stays 0.
     */
    fun getCacheCount(db: SQLiteDatabase = DB.helper.readableDatabase): Int {
        var ret = 0
        val cur = db.query(BookCacheRecordMeta.NAME,
                arrayOf("COUNT(1)"),
                null,
                null,
                null,
                null,
                null)
        if (cur.moveToFirst()) {
            ret = cur.getInt(0)
        }
        cur.close()
        return ret
    }

    /**
     * A null record is ignored. The existence check runs on the same handle as the write, so a
     * passed-in writable database serves both steps.
     */
    fun saveOrInsert(bookCacheRecord: BookCacheRecord?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookCacheRecord != null) {
            if (getByBookId(bookCacheRecord.bookId, db) == null) {
                // toValues always puts book_id, so the values are never empty and the null-column
                // argument is never needed.
                db.insert(BookCacheRecordMeta.NAME, BookCacheRecordMeta.BOOK_ID, toValues(bookCacheRecord))
            } else {
                // toValues leaves out null text fields, so an update keeps their stored values.
                // For example, a record with author null updating a row whose author is "A" leaves
                // "A" in place.
                db.update(BookCacheRecordMeta.NAME,
                        toValues(bookCacheRecord),
                        "${BookCacheRecordMeta.BOOK_ID}=?",
                        arrayOf(bookCacheRecord.bookId.toString()))

            }
        }
    }

    /**
     * Deletes every row with this book id and does nothing if there is none.
     */
    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM ${BookCacheRecordMeta.NAME} WHERE ${BookCacheRecordMeta.BOOK_ID} = ?",
                arrayOf(bookId))
    }

    /**
     * A null id returns null without querying. If several rows share the id, only the first one
     * the cursor returns is used.
     */
    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DB.helper.readableDatabase): BookCacheRecord? {
        var ret: BookCacheRecord? = null
        if (bookId != null) {
            val cur = db.query(BookCacheRecordMeta.NAME,
                    null,
                    "${BookCacheRecordMeta.BOOK_ID}=?",
                    arrayOf(bookId.toString()),
                    null,
                    null,
                    null)
            if (cur.moveToFirst()) {
                ret = toBookCacheRecord(cur)
            }
            cur.close()
        }
        return ret
    }

    /**
     * Any exception while querying or reading is swallowed, and the rows collected so far are
     * returned, which may be an empty list.
     */
    fun getAll(db: SQLiteDatabase = DB.helper.readableDatabase): List<BookCacheRecord> {
        val ret = ArrayList<BookCacheRecord>()
        try {
            val cur = db.query(BookCacheRecordMeta.NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null)
            if (cur.moveToFirst()) {
                do {
                    ret.add(toBookCacheRecord(cur))
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {

        }
        return ret
    }


    /**
     * Columns are looked up by name, so their order in the table does not matter. The cursor must
     * already be positioned on a row that includes all eight columns.
     */
    fun toBookCacheRecord(cursor: Cursor): BookCacheRecord {
        return BookCacheRecord(
                cursor.getInt(cursor.getColumnIndex(BookCacheRecordMeta.BOOK_ID)),
                cursor.getInt(cursor.getColumnIndex(BookCacheRecordMeta.LAST_INDEX)),
                cursor.getString(cursor.getColumnIndex(BookCacheRecordMeta.BOOK_NAME)),
                cursor.getString(cursor.getColumnIndex(BookCacheRecordMeta.AUTHOR)),
                cursor.getString(cursor.getColumnIndex(BookCacheRecordMeta.FACE_URL)),
                cursor.getString(cursor.getColumnIndex(BookCacheRecordMeta.INTRO)),
                cursor.getString(cursor.getColumnIndex(BookCacheRecordMeta.CATE_NAME)),
                cursor.getInt(cursor.getColumnIndex(BookCacheRecordMeta.STATUS)))
    }

    /**
     * A null record yields empty ContentValues.
     */
    private fun toValues(bookCacheRecord: BookCacheRecord?): ContentValues {
        val contentValues = ContentValues()
        if (bookCacheRecord != null) {
            contentValues.put(BookCacheRecordMeta.BOOK_ID, bookCacheRecord.bookId)
            contentValues.put(BookCacheRecordMeta.LAST_INDEX, bookCacheRecord.lastIndex)
            if (bookCacheRecord.book_name != null) {
                contentValues.put(BookCacheRecordMeta.BOOK_NAME, bookCacheRecord.book_name)
            }
            if (bookCacheRecord.author != null) {
                contentValues.put(BookCacheRecordMeta.AUTHOR, bookCacheRecord.author)
            }
            if (bookCacheRecord.face_url != null) {
                contentValues.put(BookCacheRecordMeta.FACE_URL, bookCacheRecord.face_url)
            }
            if (bookCacheRecord.intro != null) {
                contentValues.put(BookCacheRecordMeta.INTRO, bookCacheRecord.intro)
            }
            if (bookCacheRecord.cate_name != null) {
                contentValues.put(BookCacheRecordMeta.CATE_NAME, bookCacheRecord.cate_name)
            }
            contentValues.put(BookCacheRecordMeta.STATUS, bookCacheRecord.status)
        }
        return contentValues
    }
}
