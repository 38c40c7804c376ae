/*
 * Stores BookCacheRecord rows in the BookCacheTable SQLite table and reads them back. Each method
 * takes an optional database, defaulting to the readable or writable instance of DB.helper, so
 * callers may pass their own. saveOrInsert uses getByBookId to choose between insert and update,
 * while toValues and toBookCacheRecord map between records and column values.
 */
package com.ixdatia.browser.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.ixdatia.browser.bean.support.BookCacheRecord

object BookCacheRecordDao {

    /**
     * Counts rows with COUNT(1) and returns 0 if the cursor yields no row.
     */
    fun getCacheCount(db: SQLiteDatabase = DB.helper.readableDatabase): Int {
        val cursor = db.query(BookCacheTable.tableName, arrayOf("COUNT(1)"), null, null, null, null, null)
        var count = 0
        if (cursor.moveToFirst()) count = cursor.getInt(0)
        cursor.close()
        return count
    }

    /**
     * A null record is ignored. Existing rows are matched by bookId, so bookId acts as the key;
     * the lookup and the write are separate calls on the same db.
     */
    fun saveOrInsert(record: BookCacheRecord?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (record == null) return
        if (getByBookId(record.bookId, db) == null) { //插入
            db.insert(BookCacheTable.tableName, BookCacheTable.bookId, toValues(record))
        } else { //更新
            // Columns whose record fields are null are left out of the values, so an update keeps
            // their stored text instead of clearing it.
            db.update(BookCacheTable.tableName, toValues(record), BookCacheTable.bookId + "=?", arrayOf(record.bookId.toString()))
        }
    }

    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM " + BookCacheTable.tableName + " WHERE " + BookCacheTable.bookId + "=?",
                arrayOf(bookId))
    }

    /**
     * A null bookId skips the query and returns null; when several rows match, only the first is
     * read.
     */
    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DB.helper.readableDatabase): BookCacheRecord? {
        var record: BookCacheRecord? = null
        if (bookId != null) {
            val cursor = db.query(BookCacheTable.tableName, null, BookCacheTable.bookId + "=?", arrayOf(bookId.toString()), null, null, null)
            if (cursor.moveToFirst()) record = toBookCacheRecord(cursor)
            cursor.close()
        }

        return record
    }

    /**
     * Any query or mapping exception is swallowed, and the method returns whatever records were
     * collected before it, possibly none.
     */
    fun getAll(db: SQLiteDatabase = DB.helper.readableDatabase): List<BookCacheRecord> {
        val records = ArrayList<BookCacheRecord>()
        try {
            val cursor = db.query(BookCacheTable.tableName, null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                do {
                    records.add(toBookCacheRecord(cursor))
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
        }

        return records
    }

    /**
     * Reads columns by name through getColumnIndex, so the column order in the table does not
     * matter; a missing column makes getColumnIndex return -1 and the read fail.
     */
    fun toBookCacheRecord(cursor: Cursor): BookCacheRecord {
        return BookCacheRecord(cursor.getInt(cursor.getColumnIndex(BookCacheTable.bookId)),
                cursor.getInt(cursor.getColumnIndex(BookCacheTable.lastIndex)),
                cursor.getString(cursor.getColumnIndex(BookCacheTable.bookName)),
                cursor.getString(cursor.getColumnIndex(BookCacheTable.author)),
                cursor.getString(cursor.getColumnIndex(BookCacheTable.faceUrl)),
                cursor.getString(cursor.getColumnIndex(BookCacheTable.intro)),
                cursor.getString(cursor.getColumnIndex(BookCacheTable.cateName)),
                cursor.getInt(cursor.getColumnIndex(BookCacheTable.status)))

    }

    private fun toValues(record: BookCacheRecord?): ContentValues {
        val values = ContentValues()
        if (record != null) {
            values.put(BookCacheTable.bookId, record.bookId)
            values.put(BookCacheTable.lastIndex, record.lastIndex)
            if (record.book_name != null) values.put(BookCacheTable.bookName, record.book_name)
            if (record.author != null) values.put(BookCacheTable.author, record.author)
            if (record.face_url != null) values.put(BookCacheTable.faceUrl, record.face_url)
            if (record.intro != null) values.put(BookCacheTable.intro, record.intro)
            if (record.cate_name != null) values.put(BookCacheTable.cateName, record.cate_name)
            values.put(BookCacheTable.status, record.status)

        }

        return values
    }
}
