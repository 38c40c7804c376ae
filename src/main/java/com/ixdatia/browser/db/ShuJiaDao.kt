/*
 * Reads and writes the shelf table in DB.helper's database. It provides counts and single-row
 * updates keyed by book id, batch inserts inside one transaction, and the mapping between rows and
 * Books.Book. The STATE column decides what each read returns: shelf reads hide state 2, while
 * getUnuploadBooks and getDeleted select state 0 and state 2 rows. saveBooksWithNewFlag and
 * hardRemoveNotIn apply a server list.
 */
package com.ixdatia.browser.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixdatia.browser.bean.Books

/**
 * The local shelf. STATE 0 marks a book not yet sent to the server, 1 one the server has, and
 * 2 a soft-removed book that the next sync sends as a deletion.
 */
object ShuJiaDao {
    /**
     * This filter hides soft-removed rows. Every read adds it except hasBook with withRemoved =
     * true, getMinBookId, getUnuploadBooks and getDeleted.
     */
    private val NOT_REMOVED = "${ShuJiaMeta.STATE} != 2"

    fun ifHasBook(): Boolean = count(NOT_REMOVED, null) > 0

    fun hasBook(bookId: Int, withRemoved: Boolean): Boolean {
        // With withRemoved = true, state 2 rows also count, so a book that is waiting to be sent
        // as a deletion still reports as present.
        val where = if (withRemoved) "${ShuJiaMeta.BOOK_ID} = ?" else "${ShuJiaMeta.BOOK_ID} = ? AND $NOT_REMOVED"
        return count(where, arrayOf(bookId.toString())) > 0
    }

    /**
     * True when a book on the shelf has one of the given names.
     */
    fun hasSameBook(source: List<String>): Boolean {
        // An empty list answers false without running a query.
        if (source.isEmpty()) return false
        // There is one ? per name, so three names give IN (?,?,?) and the names are bound as
        // arguments, not pasted into the SQL.
        return count("${ShuJiaMeta.BOOK_NAME} IN (${source.joinToString(",") { "?" }}) AND $NOT_REMOVED",
                source.toTypedArray()) > 0
    }

    fun saveBooks(books: List<Books.Book>, state: Int) {
        val db = DB.helper.writableDatabase
        // The whole batch runs in one transaction: if any insert throws, endTransaction runs
        // without setTransactionSuccessful and every insert is rolled back.
        db.beginTransaction()
        try {
            books.forEach {
                // CONFLICT_REPLACE deletes a row that clashes on a uniqueness constraint and
                // inserts the new one, so every column, STATE included, comes from the new values.
                db.insertWithOnConflict(ShuJiaMeta.NAME, null, toValues(it, state), SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Stores the books the server returned, with their has_new flags, as known to the server.
     */
    fun saveBooksWithNewFlag(books: List<Books.Book>?) {
        // A null list does nothing. State 1 also overwrites a 0 or 2 on any row that the insert
        // replaces.
        books?.let { saveBooks(it, 1) }
    }

    fun updateBookRead(bookId: Int?) {
        // A null id skips the update, and an id that is not on the shelf updates no rows.
        bookId?.let { update(ContentValues().apply { put(ShuJiaMeta.HAS_NEW, 0) }, it) }
    }

    fun updateReadTime(bookId: Int, time: Long) {
        update(ContentValues().apply { put(ShuJiaMeta.RECENT_READING_TIME, time) }, bookId)
    }

    fun softRemove(bookId: Int) {
        update(ContentValues().apply { put(ShuJiaMeta.STATE, 2) }, bookId)
    }

    fun hardRemove(bookId: Int) {
        // Deletes the row whatever its STATE, so no deletion is left to sync for it.
        DB.helper.writableDatabase.delete(ShuJiaMeta.NAME, "${ShuJiaMeta.BOOK_ID} = ?", arrayOf(bookId.toString()))
    }

    /**
     * bookIds is the comma-separated list the server returned; every other row is deleted.
     */
    fun hardRemoveNotIn(bookIds: String) {
        // Blank pieces are dropped, so "12, 7,," gives 12 and 7.
        val ids = bookIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isEmpty()) {
            // No ids empties the whole table, including unsent state 0 rows and pending state 2
            // rows.
            hardRemoveAll()
        } else {
            DB.helper.writableDatabase.delete(ShuJiaMeta.NAME,
                    "${ShuJiaMeta.BOOK_ID} NOT IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray())
        }
    }

    fun hardRemoveAll() {
        DB.helper.writableDatabase.delete(ShuJiaMeta.NAME, null, null)
    }

    /**
     * 0 when the shelf is empty.
     */
    fun getMinBookId(): Int {
        // The minimum is taken over every row, soft-removed ones included; an empty table still
        // returns one row, holding NULL.
        val cur = DB.helper.readableDatabase.rawQuery("SELECT MIN(${ShuJiaMeta.BOOK_ID}) FROM ${ShuJiaMeta.NAME}", null)
        val ret = if (cur.moveToFirst()) cur.getInt(0) else 0
        cur.close()
        return ret
    }

    fun getBooks(): List<Books.Book> = query(NOT_REMOVED)

    fun getBooksWithNewFlag(): List<Books.Book> = query("${ShuJiaMeta.HAS_NEW} = 1 AND $NOT_REMOVED")

    fun getUnuploadBooks(): List<Books.Book> = query("${ShuJiaMeta.STATE} = 0")

    fun getDeleted(): List<Books.Book> = query("${ShuJiaMeta.STATE} = 2")

    private fun update(values: ContentValues, bookId: Int) {
        DB.helper.writableDatabase.update(ShuJiaMeta.NAME, values, "${ShuJiaMeta.BOOK_ID} = ?", arrayOf(bookId.toString()))
    }

    private fun count(where: String, args: Array<String>?): Int {
        // COUNT(1) returns exactly one row, so moveToFirst succeeds whenever the query runs.
        val cur = DB.helper.readableDatabase.query(ShuJiaMeta.NAME, arrayOf("COUNT(1)"), where, args, null, null, null)
        val ret = if (cur.moveToFirst()) cur.getInt(0) else 0
        cur.close()
        return ret
    }

    private fun query(where: String): List<Books.Book> {
        val list = ArrayList<Books.Book>()
        val cur = DB.helper.readableDatabase.query(ShuJiaMeta.NAME, null, where, null, null, null, null)
        while (cur.moveToNext()) {
            list.add(toBook(cur))
        }
        cur.close()
        return list
    }

    private fun toValues(book: Books.Book, state: Int) = ContentValues().apply {
        put(ShuJiaMeta.BOOK_ID, book.book_id)
        put(ShuJiaMeta.BOOK_NAME, book.book_name)
        put(ShuJiaMeta.AUTHOR, book.author)
        put(ShuJiaMeta.FACE_URL, book.cover)
        put(ShuJiaMeta.INTRO, book.intro)
        put(ShuJiaMeta.CATE_NAME, book.cate_name)
        // A null status is stored as 0.
        put(ShuJiaMeta.STATUS, book.status ?: 0)
        put(ShuJiaMeta.LAST_NAME, book.last_name)
        put(ShuJiaMeta.LAST_INDEX, book.last_index)
        put(ShuJiaMeta.LAST_UPTIME, book.last_uptime)
        put(ShuJiaMeta.HAS_NEW, book.has_new)
        // read_time is stored in the same column that updateReadTime writes.
        put(ShuJiaMeta.RECENT_READING_TIME, book.read_time)
        put(ShuJiaMeta.STATE, state)
    }

    private fun toBook(cur: Cursor) = Books.Book().apply {
        // getColumnIndex gives -1 for an unknown column name, so every column read here must exist
        // in the table.
        book_id = cur.getInt(cur.getColumnIndex(ShuJiaMeta.BOOK_ID))
        book_name = cur.getString(cur.getColumnIndex(ShuJiaMeta.BOOK_NAME))
        author = cur.getString(cur.getColumnIndex(ShuJiaMeta.AUTHOR))
        cover = cur.getString(cur.getColumnIndex(ShuJiaMeta.FACE_URL))
        intro = cur.getString(cur.getColumnIndex(ShuJiaMeta.INTRO))
        cate_name = cur.getString(cur.getColumnIndex(ShuJiaMeta.CATE_NAME))
        status = cur.getInt(cur.getColumnIndex(ShuJiaMeta.STATUS))
        last_name = cur.getString(cur.getColumnIndex(ShuJiaMeta.LAST_NAME))
        last_index = cur.getInt(cur.getColumnIndex(ShuJiaMeta.LAST_INDEX))
        last_uptime = cur.getLong(cur.getColumnIndex(ShuJiaMeta.LAST_UPTIME))
        has_new = cur.getInt(cur.getColumnIndex(ShuJiaMeta.HAS_NEW))
        read_time = cur.getLong(cur.getColumnIndex(ShuJiaMeta.RECENT_READING_TIME))
    }
}
