/*
 * Stores bookmarks in the BookMarkMeta table, each identified by a book id together with a desc
 * string. Saving always inserts a new row, so repeated saves give duplicate rows unless callers
 * check hasBookMark first. Lookups match on book id, or on book id plus desc, and rows map to
 * BookMarkBean through toBookMarkBean.
 */
package com.ixdatia.browser.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixdatia.browser.bean.support.BookMarkBean

object BookMarkDao {
    /**
     * A null bean is skipped, which also keeps toValues from producing the empty values that an
     * insert with no null-column argument cannot take.
     */
    fun saveBookMark(bookMarkBean: BookMarkBean?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookMarkBean != null) {
            db.insert(BookMarkMeta.NAME, null, BookMarkDao.toValues(bookMarkBean))
        }
    }

    /**
     * A null bookId is bound as the text "null". desc must be non-null, because Android rejects
     * null bind arguments.
     */
    fun hasBookMark(bookId: Int?, desc: String?) : Boolean {
        val db = DB.helper.readableDatabase
        val cur = db.rawQuery("SELECT * FROM ${BookMarkMeta.NAME} WHERE " +
                BookMarkMeta.BOOK_ID + " =? AND " + BookMarkMeta.DESC + " =?", arrayOf(bookId.toString(), desc))
        // True as soon as at least one row matches; the rows themselves are not read.
        val ret = cur.moveToFirst()
        cur.close()
        return ret
    }

    /**
     * Unlike hasBookMark, a null id returns null without querying. When duplicates exist, only the
     * first matching row is returned.
     */
    fun getByBookId(bookId: Int?, desc: String?) : BookMarkBean? {
        val db = DB.helper.readableDatabase
        var ret: BookMarkBean? = null
        if (bookId != null) {
            val cur = db.query(BookMarkMeta.NAME,
                    null,
                    BookMarkMeta.BOOK_ID + "=? AND " + BookMarkMeta.DESC + "=?",
                    arrayOf(bookId.toString(), desc),
                    null,
                    null,
                    null)
            if (cur.moveToFirst()) {
                ret = toBookMarkBean(cur)
            }
            cur.close()
        }
        return ret
    }

    /**
     * Reads columns by name from a cursor that is already positioned on a row.
     */
    fun toBookMarkBean(cursor: Cursor): BookMarkBean {
        return BookMarkBean(
                cursor.getInt(cursor.getColumnIndex(BookMarkMeta.BOOK_ID)),
                cursor.getInt(cursor.getColumnIndex(BookMarkMeta.CHAPTER)),
                cursor.getString(cursor.getColumnIndex(BookMarkMeta.TITLE)),
                cursor.getInt(cursor.getColumnIndex(BookMarkMeta.STARTPOS)),
                cursor.getInt(cursor.getColumnIndex(BookMarkMeta.ENDPOS)),
                cursor.getString(cursor.getColumnIndex(BookMarkMeta.DESC)))
    }

    private fun toValues(bookMarkBean: BookMarkBean?): ContentValues {
        val contentValues = ContentValues()
        if (bookMarkBean != null) {
            contentValues.put(BookMarkMeta.BOOK_ID, bookMarkBean.book_id)
            contentValues.put(BookMarkMeta.DESC, bookMarkBean.desc)
            contentValues.put(BookMarkMeta.TITLE, bookMarkBean.title)
            contentValues.put(BookMarkMeta.CHAPTER, bookMarkBean.chapter)
            contentValues.put(BookMarkMeta.STARTPOS, bookMarkBean.startPos)
            contentValues.put(BookMarkMeta.ENDPOS, bookMarkBean.endPos)
        }
        return contentValues
    }

    /**
     * On a fresh cursor, moveToNext lands on the first row, just as moveToFirst would. No ORDER BY
     * is given, so the list order is whatever SQLite returns, and a null id is bound as "null".
     */
    fun getBookMarks(bookId: Int?) : List<BookMarkBean> {
        val ret = ArrayList<BookMarkBean>()
        val db = DB.helper.readableDatabase
        val cur = db.rawQuery("SELECT * FROM ${BookMarkMeta.NAME} WHERE " +
                BookMarkMeta.BOOK_ID + " =?", arrayOf(bookId.toString()))
        if (cur.moveToNext()) {
            do {
                ret.add(toBookMarkBean(cur))
            } while (cur.moveToNext())
        }
        cur.close()
        return ret
    }

    /**
     * Removes every bookmark of the book, whatever its desc.
     */
    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM ${BookMarkMeta.NAME} WHERE ${BookMarkMeta.BOOK_ID} = ?",
                arrayOf(bookId))
    }
}
