/*
 * Creates the SQLite schema of three tables (notes, notebooks and flags) and hands out one shared
 * database handle. The companion object lazily builds a single helper and caches the first
 * SQLiteDatabase it opens. FlagInfo, NameInfo and NoteInfo fetch that handle before every query,
 * so the table names here must match the names they keep.
 */
package com.vellatra.note.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper : SQLiteOpenHelper {

    /**
     * Opens the fixed database name and version with the default cursor factory; this is the
     * constructor the companion uses.
     */
    constructor(context: Context) : super(context, DB_NAME, null, DB_VERSION)

    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory, version: Int) :
            super(context, name, factory, version)

    /**
     * SQLiteOpenHelper calls this only when the database is first created, so column changes here
     * do not reach an existing database.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The trailing numbers mark column positions, but the parsers look columns up by name, so
        // reordering them breaks nothing.
        val CREATE_TABLE_SQL = ("create table " + TABLE_NOTE + "("
                + "m_id integer PRIMARY KEY AUTOINCREMENT,"//0
                + "m_date date,"//1
                + "m_title TEXT,"//2
                + "m_content TEXT," //3
                + "m_book TEXT," //4
                + "m_week TEXT," //5
                + "m_day integer," //6
                + "m_year integer," //7
                + "m_month integer," //8
                + "m_book_id varchar(10)," //9
                + "m_flag varchar(10)," //10
                + "m_collect integer," //11
                + "m_name varchar(10)," //12
                + "m_image varchar(100)"  //13
                + ");")
        val CREATE_BOOK_TABLE_SQL = ("create table $TABLE_NOTE_NAME(" +
                "n_id integer PRIMARY KEY AUTOINCREMENT," +
                "n_title varchar(20)," +
                "n_num integer" +
                ");")
        val CREATE_FLAG_TABLE_SQL = ("create table $TABLE_NOTE_FLAG(" +
                "f_id integer PRIMARY KEY AUTOINCREMENT," +
                "f_title varchar(20)" +
                ");")

        db.execSQL(CREATE_TABLE_SQL)
        db.execSQL(CREATE_BOOK_TABLE_SQL)
        db.execSQL(CREATE_FLAG_TABLE_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        private val DB_NAME = "YaQi_note"
        private val DB_VERSION = 1
        private val TABLE_NOTE = "note_info"
        private val TABLE_NOTE_NAME = "note_name_info"
        private val TABLE_NOTE_FLAG = "note_flag_info"
        private var mDb: SQLiteDatabase? = null
        private var mHelper: DatabaseHelper? = null

        /**
         * Both getters fill the same mDb, so whichever runs first decides how it was opened, and
         * every later call to either one returns that object.
         */
        fun getInstance(context: Context): SQLiteDatabase? {
            if (mDb == null) {
                mDb = getHelper(context).writableDatabase
            }
            return mDb
        }

        fun getRead(context: Context): SQLiteDatabase? {
            if (mDb == null) {
                mDb = getHelper(context).readableDatabase
            }
            return mDb
        }

        /**
         * The helper keeps the context from its first call; contexts passed later are ignored.
         */
        private fun getHelper(context: Context): DatabaseHelper {
            if (mHelper == null) {
                mHelper = DatabaseHelper(context)
            }
            return mHelper!!
        }
    }
}
