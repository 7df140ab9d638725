/*
 * Reads and writes the notebook table, where each row holds an id, a title and a number. Writes go
 * through the shared writable handle and reads through getRead, both from DatabaseHelper. Query
 * results pass through parseCursor, which builds BookName objects and closes the cursor, so
 * callers receive only plain lists.
 */
package com.vellatra.note.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.vellatra.note.model.BookName

import java.util.ArrayList

/**
 * 笔记本的DB底层操作类
 */
class NameInfo(private val context: Context) {
    /**
     * 获取所有笔记本
     */
    val books: ArrayList<BookName> get() {
        val db = DatabaseHelper.getRead(context)!!
        // AUTOINCREMENT makes n_id grow with each insert, so descending id lists the most recently
        // added notebooks first.
        val sql = "select * from " + TABLE_NOTE_NAME + " ORDER BY n_id DESC"
        val cursor = db.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 插入数据
     * @param bookName 插入数据的对象
     */
    fun saveData(bookName: BookName) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("n_title", bookName.title)
        // n_num is stored as given, and n_id is left for SQLite to assign.
        values.put("n_num", bookName.num)
        db!!.insert(TABLE_NOTE_NAME, null, values)
    }

    /**
     * 更新数据
     * @param bookName 更新数据的对象
     */
    fun updateData(bookName: BookName) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("n_title", bookName.title)
        values.put("n_num", bookName.num)
        // Rewrites title and number of the row whose n_id equals bookName.id; a missing id changes
        // zero rows.
        db!!.update(TABLE_NOTE_NAME, values, "n_id = ?", arrayOf<String>("" + bookName.id))
    }

    /**
     * 解析数据
     */
    private fun parseCursor(cursor: Cursor): ArrayList<BookName> {
        val list = ArrayList<BookName>()

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("n_id"))
            val title = cursor.getString(cursor.getColumnIndex("n_title"))
            // Each column is found by name, and since the query selects every column, each lookup
            // succeeds.
            val num = cursor.getInt(cursor.getColumnIndex("n_num"))

            val c = BookName(id, title, num)
            list.add(c)
        }
        cursor.close()
        return list
    }

    fun deleteTable(book: BookName) {
        val db = DatabaseHelper.getInstance(context)
        // This call removes only the notebook row; note rows that carry its m_book or m_book_id
        // are left as they are.
        db!!.delete(TABLE_NOTE_NAME, "n_id = ?", arrayOf<String>("" + book.id))
    }

    /**
     * 判断数据库中是否已经有数据
     */
    fun hasData(): Boolean {
        // Same count check as the other classes: true as soon as one notebook row exists.
        val db = DatabaseHelper.getRead(context)!!
        val sql = "select count(*) from " + TABLE_NOTE_NAME
        val cursor = db.rawQuery(sql, null)
        var result = false
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) result = true
        cursor.close()
        return result
    }

    companion object {
        private val TABLE_NOTE_NAME = "note_name_info"
    }
}
