/*
 * Opens the SQLite file with the given name at schema version 11 and holds every table definition
 * for it. A new file gets all five tables from onCreate, with the ShuJiaMeta table already
 * carrying its STATE column. A file below version 11 is brought up to date by onUpgrade, which
 * adds the history table and that STATE column. All table and column names come from the Meta
 * objects, so the SQL here stays in step with code such as HistoryDao only through those shared
 * constants.
 */
package com.ixdatia.browser.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ixdatia.browser.XsApp

class DatabaseHelper(fileName: String) : SQLiteOpenHelper(XsApp.getInstance(), fileName, null, DB_VERSION) {

    companion object {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade for older files, so each new step
         * there must end at the same schema that onCreate builds.
         */
        private var DB_VERSION = 11
    }

    /**
     * Runs only when the file has no schema yet and builds the full current layout, so onUpgrade
     * is not needed afterwards for that file.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        createShujiaTable(db)
        createBookCacheTable(db)
        createBookReadSchedule(db)
        createBookMark(db)
        createHistoryTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Every file older than 11 takes this one step. IF NOT EXISTS makes the history table
        // creation harmless if the table is already there. The ALTER gives existing ShuJiaMeta
        // rows STATE 0 through the column default.
        if(oldVersion<11){
            this.createHistoryTable(db)
            this.upgradeShujiaTableInVersion11(db)
        }
    }

    /**
     * BOOK_ID is the primary key, so there is at most one history row per book. READ_TIME, STATE
     * and STATE_LOCAL fall back to 0 when an insert leaves them out.
     */
    private fun createHistoryTable(db: SQLiteDatabase?) {
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${HistoryMeta.NAME} (
                 ${HistoryMeta.BOOK_ID} INTEGER NOT NULL DEFAULT 0,
                 ${HistoryMeta.SOURCE_ID} INTEGER NOT NULL DEFAULT 0,
                 ${HistoryMeta.BOOK_NAME} VARCHAR,
                 ${HistoryMeta.CATE_NAME} VARCHAR,
                 ${HistoryMeta.CATE_ID} INTEGER,
                 ${HistoryMeta.AUTHOR} VARCHAR,
                 ${HistoryMeta.COVER} VARCHAR,
                 ${HistoryMeta.INTRO} VARCHAR,
                 ${HistoryMeta.READ_TIME} integer NOT NULL DEFAULT 0,
                 ${HistoryMeta.STATE} integer NOT NULL DEFAULT 0,
                 ${HistoryMeta.STATE_LOCAL} integer NOT NULL DEFAULT 0,
                 PRIMARY KEY(${HistoryMeta.BOOK_ID})
            );
        """)
    }

    /**
     * Gives rows created before version 11 the same STATE column and default 0 that
     * createShujiaTable gives new files.
     */
    private fun upgradeShujiaTableInVersion11(db: SQLiteDatabase?) {
        db?.execSQL("""
            ALTER TABLE ${ShuJiaMeta.NAME} ADD COLUMN ${ShuJiaMeta.STATE} INTEGER NOT NULL DEFAULT 0;
        """)
    }


    /**
     * One row per BOOK_ID. LAST_INDEX defaults to 1 here, while the cache table below defaults its
     * LAST_INDEX to 0.
     */
    private fun createShujiaTable(db: SQLiteDatabase?) {
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${ShuJiaMeta.NAME} (
                 ${ShuJiaMeta.BOOK_ID} INTEGER NOT NULL DEFAULT 0,
                 ${ShuJiaMeta.BOOK_NAME} VARCHAR,
                 ${ShuJiaMeta.AUTHOR} VARCHAR,
                 ${ShuJiaMeta.FACE_URL} VARCHAR,
                 ${ShuJiaMeta.INTRO} TEXT,
                 ${ShuJiaMeta.CATE_NAME} VARCHAR,
                 ${ShuJiaMeta.STATUS} integer NOT NULL DEFAULT 0,
                 ${ShuJiaMeta.LAST_NAME} VARCHAR,
                 ${ShuJiaMeta.LAST_INDEX} integer NOT NULL DEFAULT 1,
                 ${ShuJiaMeta.LAST_UPTIME} integer NOT NULL DEFAULT 0,
                 ${ShuJiaMeta.HAS_NEW} integer NOT NULL DEFAULT 0,
                 ${ShuJiaMeta.RECENT_READING_TIME} integer NOT NULL DEFAULT 0,
                 ${ShuJiaMeta.STATE} integer NOT NULL DEFAULT 0,
                PRIMARY KEY(${ShuJiaMeta.BOOK_ID})
            );
        """)
    }

    /**
     * Keyed by BOOK_ID, so there is one cache record per book.
     */
    private fun createBookCacheTable(db: SQLiteDatabase?) {
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${BookCacheRecordMeta.NAME}(
                ${BookCacheRecordMeta.BOOK_ID} INTEGER NOT NULL DEFAULT 0,
                ${BookCacheRecordMeta.BOOK_NAME} VARCHAR,
                ${BookCacheRecordMeta.AUTHOR} VARCHAR,
                ${BookCacheRecordMeta.FACE_URL} VARCHAR,
                ${BookCacheRecordMeta.INTRO} TEXT,
                ${BookCacheRecordMeta.CATE_NAME} VARCHAR,
                ${BookCacheRecordMeta.STATUS} integer NOT NULL DEFAULT 0,
                ${BookCacheRecordMeta.LAST_INDEX} INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY(${BookCacheRecordMeta.BOOK_ID})
            );
        """)
    }

    /**
     * Keyed by BOOK_ID alone, so each book holds a single chapter index with its start and end
     * positions.
     */
    private fun createBookReadSchedule(db: SQLiteDatabase?) {
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${BookReadSchedule.NAME}(
            ${BookReadSchedule.BOOK_ID} INTEGER NOT NULL DEFAULT 0,
            ${BookReadSchedule.CHAPTER_INDEX}  INTEGER NOT NULL DEFAULT 0,
            ${BookReadSchedule.START_POS} INTEGER NOT NULL DEFAULT 0,
            ${BookReadSchedule.END_POS} INTEGER NOT NULL DEFAULT 0,
            PRIMARY KEY(${BookReadSchedule.BOOK_ID})
            );
        """)
    }

    /**
     * This table has no primary key, so several bookmarks may share one book and chapter, and
     * exact duplicate rows are accepted.
     */
    private fun createBookMark(db: SQLiteDatabase?) {
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${BookMarkMeta.NAME}(
            ${BookMarkMeta.BOOK_ID} INTEGER NOT NULL DEFAULT 0,
            ${BookMarkMeta.CHAPTER} INTEGER NOT NULL DEFAULT 0,
            ${BookMarkMeta.DESC} VARCHAR,
            ${BookMarkMeta.STARTPOS} INTEGER NOT NULL DEFAULT 0,
            ${BookMarkMeta.ENDPOS} INTEGER NOT NULL DEFAULT 0,
            ${BookMarkMeta.TITLE} VARCHAR
            );
        """)
    }
}
