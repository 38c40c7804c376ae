/*
 * Keeps reading-history rows in the user database and uses the STATE_LOCAL column as a local
 * marker. A value of 2 marks a row as soft-deleted, and getNew picks the rows still at 0. Batch
 * writes stamp each History with the caller's state, then insert it when no row has its book_id,
 * or otherwise update it. Every read follows one pattern: filter on STATE_LOCAL, sort by newest
 * READ_TIME, return at most 100 rows, and map each one through toHistory. Soft deletes only change
 * the marker, while hard deletes remove rows.
 */
package com.ixdatia.browser.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixdatia.browser.bean.History

object HistoryDao {
    /**
     * Overwrites state_local on every item before saving, so the caller's state replaces whatever
     * the objects carried. All upserts share one transaction that commits after the loop. A null
     * list does nothing.
     */
    fun saveOrUpdateSome(list: List<History>?, state: Int){
        if(list != null){
            val db = DB.userHelper.writableDatabase
            db.beginTransaction()
            for(book in list){
                book.state_local = state
                saveOrUpdate(book, db)
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }

    /**
     * Returns up to 100 entries that are not soft-deleted, most recently read first. On any error
     * it logs the exception and returns whatever it had collected, which may be an empty list.
     */
    fun getAll(): List<History> {
        val list = arrayListOf<History>()
        try{
            val db = DB.userHelper.readableDatabase
            val cur = db.query(HistoryMeta.NAME,
                    null,
                    "${HistoryMeta.STATE_LOCAL} != 2",
                    null, null, null,
                    "${HistoryMeta.READ_TIME} DESC",
                    "100")
            if(cur.moveToFirst()){
                do{
                    list.add(toHistory(cur))
                }while (cur.moveToNext())
            }
            cur.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return list
    }

    /**
     * Uses the same query shape as getAll but keeps only rows whose STATE_LOCAL is still 0.
     */
    fun getNew(): List<History> {
        val list = arrayListOf<History>()
        try{
            val db = DB.userHelper.readableDatabase
            val cur = db.query(HistoryMeta.NAME,
                    null,
                    "${HistoryMeta.STATE_LOCAL} = 0",
                    null, null, null,
                    "${HistoryMeta.READ_TIME} DESC",
                    "100")
            if(cur.moveToFirst()){
                do{
                    list.add(toHistory(cur))
                }while (cur.moveToNext())
            }
            cur.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return list
    }

    /**
     * Lists only soft-deleted rows (STATE_LOCAL 2), also capped at 100 and ordered newest first.
     */
    fun getDeleted(): List<History> {
        val list = arrayListOf<History>()
        try{
            val db = DB.userHelper.readableDatabase
            val cur = db.query(HistoryMeta.NAME,
                    null,
                    "${HistoryMeta.STATE_LOCAL} = 2",
                    null, null, null,
                    "${HistoryMeta.READ_TIME} DESC",
                    "100")
            if(cur.moveToFirst()){
                do{
                    list.add(toHistory(cur))
                }while (cur.moveToNext())
            }
            cur.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return list
    }

    /**
     * Sets STATE_LOCAL to 2 for one book, so getAll hides the row while getDeleted can still
     * return it. A null id or a failed update is silently ignored.
     */
    fun softDelete(bookId: Int?){
        if(bookId != null){
            val db = DB.userHelper.writableDatabase
            try{
                val values = ContentValues()
                values.put(HistoryMeta.STATE_LOCAL, 2)
                db?.update(HistoryMeta.NAME, values, "${HistoryMeta.BOOK_ID} = ?", arrayOf(bookId.toString()))
            }catch (e: Exception){

            }
        }
    }

    fun softDeleteAll(){
        try{
            // Marks every row as deleted in one statement, including rows that are already at 2.
            val db = DB.userHelper.writableDatabase
            db.execSQL("UPDATE ${HistoryMeta.NAME} SET ${HistoryMeta.STATE_LOCAL} = 2")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun hardDeleteAll(){
        try{
            // Removes all rows, unlike softDeleteAll, so getDeleted returns nothing afterwards.
            val db = DB.userHelper.writableDatabase
            db.execSQL("DELETE FROM ${HistoryMeta.NAME}")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Removes each listed book id inside one transaction. delete skips null ids, and a null list
     * does nothing.
     */
    fun deleteSome(list: List<Int>?){
        if(list != null){
            val db = DB.userHelper.writableDatabase
            db.beginTransaction()
            for(bookId in list){
                delete(bookId, db)
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }

    /**
     * has checks for any row with this book_id, whether deleted or not, but the update only
     * matches rows not marked 2. As a result, a soft-deleted entry is neither revived nor
     * replaced: has returns true and the update changes zero rows. Errors are logged and
     * swallowed, so one bad item does not stop the caller's batch.
     */
    private fun saveOrUpdate(history: History?, db: SQLiteDatabase?){
        if(history != null){
            try{
                if(has(history.book_id)){
                    db?.update(
                            HistoryMeta.NAME,
                            toContentValues(history),
                            "${HistoryMeta.BOOK_ID} = ? AND ${HistoryMeta.STATE_LOCAL} != 2",
                            arrayOf(history.book_id?.toString()))
                }else{
                    db?.insert(HistoryMeta.NAME, HistoryMeta.BOOK_ID, toContentValues(history))
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Queries through its own readable handle rather than the db passed to saveOrUpdate. It
     * returns true once the cursor has a first row, and false for a null id.
     */
    private fun has(bookId: Int?): Boolean {
        var has = false
        if(bookId != null){
            val db = DB.userHelper.readableDatabase
            val cur = db.query(HistoryMeta.NAME,
                    null, "${HistoryMeta.BOOK_ID} = ?",
                    arrayOf(bookId.toString()),
                    null, null, null, null)
            has = cur.moveToFirst()
            cur.close()
        }
        return has
    }

    private fun delete(bookId: Int?, db: SQLiteDatabase){
        if(bookId!= null){
            try{
                db.delete(HistoryMeta.NAME, "${HistoryMeta.BOOK_ID} = ?", arrayOf(bookId.toString()))
            }catch (e: Exception){

            }
        }
    }

    /**
     * Nullable fields are written only when they are non-null, so an update leaves the stored
     * value for any missing field. For example, a History with book_name null updates READ_TIME
     * but keeps the old name. BOOK_ID and READ_TIME are always written. When isNew is true,
     * STATE_LOCAL is forced to 0; otherwise it is copied from the object.
     */
    private fun toContentValues(history: History, isNew: Boolean = false, contentValues: ContentValues = ContentValues()): ContentValues {

        contentValues.put(HistoryMeta.BOOK_ID, history.book_id)
        history.source_id?.let {
            contentValues.put(HistoryMeta.SOURCE_ID, history.source_id)
        }
        history.book_name?.let {
            contentValues.put(HistoryMeta.BOOK_NAME, history.book_name)
        }
        history.author?.let {
            contentValues.put(HistoryMeta.AUTHOR, history.author)
        }
        history.cover?.let {
            contentValues.put(HistoryMeta.COVER, history.cover)
        }
        history.cate_name?.let {
            contentValues.put(HistoryMeta.CATE_NAME, history.cate_name)
        }
        history.cate_id?.let {
            contentValues.put(HistoryMeta.CATE_ID, history.cate_id)
        }
        history.intro?.let {
            contentValues.put(HistoryMeta.INTRO, history.intro)
        }
        history.state?.let {
            contentValues.put(HistoryMeta.STATE, history.state)
        }
        contentValues.put(HistoryMeta.READ_TIME, history.read_time)
        if(isNew){
            contentValues.put(HistoryMeta.STATE_LOCAL, 0)
        }else{
            contentValues.put(HistoryMeta.STATE_LOCAL, history.state_local)
        }
        return contentValues
    }

    /**
     * Reads columns by name from the cursor's current row, so the query must include every History
     * column, as the null projections in the reads above do.
     */
    fun toHistory(cur: Cursor): History {
        val history = History()
        history.book_id = cur.getInt(cur.getColumnIndex(HistoryMeta.BOOK_ID))
        history.source_id = cur.getInt(cur.getColumnIndex(HistoryMeta.SOURCE_ID))
        history.book_name = cur.getString(cur.getColumnIndex(HistoryMeta.BOOK_NAME))
        history.read_time = cur.getLong(cur.getColumnIndex(HistoryMeta.READ_TIME))
        history.author = cur.getString(cur.getColumnIndex(HistoryMeta.AUTHOR))
        history.cate_name = cur.getString(cur.getColumnIndex(HistoryMeta.CATE_NAME))
        history.cate_id = cur.getInt(cur.getColumnIndex(HistoryMeta.CATE_ID))
        history.cover = cur.getString(cur.getColumnIndex(HistoryMeta.COVER))
        history.intro = cur.getString(cur.getColumnIndex(HistoryMeta.INTRO))
        history.state = cur.getInt(cur.getColumnIndex(HistoryMeta.STATE))
        history.state_local = cur.getInt(cur.getColumnIndex(HistoryMeta.STATE_LOCAL))
        return history
    }
}
