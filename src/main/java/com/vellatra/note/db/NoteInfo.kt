/*
 * Reads, writes and deletes rows of the note table, mapping each row to a Note with fourteen
 * fields. Lookups by year, month and day compare the stored integer columns, while the searches
 * match m_date and m_content with LIKE patterns. Every read ends in parseCursor, which walks and
 * closes the cursor, and every query sorts by m_date descending. All methods share the single
 * handle that DatabaseHelper caches.
 */
package com.vellatra.note.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.vellatra.note.model.Note

import java.util.ArrayList

/**
 * 笔记的DB底层操作类
 */
class NoteInfo(private val context: Context) {
    /**
     * 获取所有笔记
     */
    val notes: ArrayList<Note> get() {
        val db = DatabaseHelper.getRead(context)!!
        // m_date is sorted by its stored value, so text dates order as strings; every query in
        // this class uses the same ordering.
        val sql = "select * from " + TABLE_NOTE + " ORDER BY m_date DESC"  //按日期降序排列
        val cursor = db.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 插入数据
     * @param note 插入数据的对象
     */
    fun saveData(note: Note) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("m_title", note.title)
        values.put("m_date", note.date)
        values.put("m_content", note.content)
        values.put("m_week", note.week)
        values.put("m_day", note.day)
        values.put("m_month", note.month)
        values.put("m_year", note.year)
        values.put("m_book_id", note.book_id)
        values.put("m_image", note.image)
        values.put("m_book", note.book)
        values.put("m_flag", note.flag)
        values.put("m_collect", note.collect)
        values.put("m_name", note.name)
        // All thirteen columns except m_id are written; SQLite assigns m_id, so note.id is ignored
        // on insert.
        db!!.insert(TABLE_NOTE, null, values)
    }

    /**
     * 更新数据
     * @param note 更新数据的对象
     */
    fun updateData(note: Note) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("m_title", note.title)
        values.put("m_date", note.date)
        values.put("m_content", note.content)
        values.put("m_week", note.week)
        values.put("m_day", note.day)
        values.put("m_year", note.year)
        values.put("m_month", note.month)
        values.put("m_book_id", note.book_id)
        values.put("m_image", note.image)
        values.put("m_book", note.book)
        values.put("m_flag", note.flag)
        values.put("m_collect", note.collect)
        values.put("m_name", note.name)
        // Every column is rewritten from the object, so the caller should pass a fully loaded
        // Note; the row is matched on m_id.
        db!!.update(TABLE_NOTE, values, "m_id = ?", arrayOf<String>("" + note.id))
    }

    /**
     * 获取收藏的笔记
     */
    val collectNote: ArrayList<Note> get() {
        val db = DatabaseHelper.getRead(context)!!
        // Only rows whose m_collect is exactly 1 count as collected; any other value, null
        // included, is left out.
        val sql = "select * from " + TABLE_NOTE + " where m_collect = 1 ORDER BY m_date DESC"
        val cursor = db.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 获取指定年份的笔记
     */
    fun getNote(year: Int): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        val sql = "select * from " + TABLE_NOTE +
                " where m_year = " + year +
                " ORDER BY m_date DESC"
        val cursor = db!!.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 获取指定年月的笔记
     */
    fun getNote(year: Int, month: Int): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        // Both integers go straight into the SQL text; month 3 adds "and m_month = 3", so month
        // numbering must match what saveData stored.
        val sql = "select * from " + TABLE_NOTE +
                " where m_year = " + year +
                " and m_month = " + month +
                " ORDER BY m_date DESC"
        val cursor = db!!.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 获取指定日期的笔记
     */
    fun getNote(year: Int, month: Int, day: Int): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        // Filters on the three stored integer fields rather than m_date, so a row is matched by
        // these numbers even if its m_date text disagrees.
        val sql = "select * from " + TABLE_NOTE +
                " where m_year = " + year +
                " and m_month = " + month +
                " and m_day = " + day +
                " ORDER BY m_date DESC"
        val cursor = db!!.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 按日期和内容搜索笔记
     */
    fun getNote(date: String, content: String): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        val sql = "select * from " + TABLE_NOTE +
                " where m_date like ?" +
                " and m_content like ?" +
                " ORDER BY m_date DESC"
        // Each term is wrapped in %, so it may appear anywhere in the column, and an empty term
        // becomes %% and matches every non-null value. Both conditions must hold, and SQLite's
        // LIKE ignores ASCII case by default, so content milk finds Buy Milk.
        val cursor = db!!.rawQuery(sql, arrayOf("%$date%", "%$content%"))
        return parseCursor(cursor)
    }

    /**
     * 按日期搜索笔记
     */
    fun getNoteDate(date: String): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        val sql = "select * from " + TABLE_NOTE +
                " where m_date like ?" +
                " ORDER BY m_date DESC"
        val cursor = db!!.rawQuery(sql, arrayOf("%$date%"))
        return parseCursor(cursor)
    }

    /**
     * 按内容搜索笔记
     */
    fun getNoteContent(content: String): ArrayList<Note> {
        val db = DatabaseHelper.getRead(context)
        val sql = "select * from " + TABLE_NOTE +
                " where m_content like ?" +
                " ORDER BY m_date DESC"
        // Rows whose m_content is null never match, since LIKE on null is not true.
        val cursor = db!!.rawQuery(sql, arrayOf("%$content%"))
        return parseCursor(cursor)
    }

    /**
     * 解析数据
     */
    private fun parseCursor(cursor: Cursor): ArrayList<Note> {
        val list = ArrayList<Note>()

        // Values are passed to Note in the constructor's order, which differs from the column
        // order, so keep both in step when editing.
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("m_id"))
            val date = cursor.getString(cursor.getColumnIndex("m_date"))
            val day = cursor.getInt(cursor.getColumnIndex("m_day"))
            val year = cursor.getInt(cursor.getColumnIndex("m_year"))
            val month = cursor.getInt(cursor.getColumnIndex("m_month"))
            val week = cursor.getString(cursor.getColumnIndex("m_week"))
            val title = cursor.getString(cursor.getColumnIndex("m_title"))
            val content = cursor.getString(cursor.getColumnIndex("m_content"))
            val book = cursor.getString(cursor.getColumnIndex("m_book"))
            val book_id = cursor.getString(cursor.getColumnIndex("m_book_id"))
            val flag = cursor.getString(cursor.getColumnIndex("m_flag"))
            val collect = cursor.getInt(cursor.getColumnIndex("m_collect"))
            val name = cursor.getString(cursor.getColumnIndex("m_name"))
            val image = cursor.getString(cursor.getColumnIndex("m_image"))

            val c = Note(id, date, day, year, month, week, title, content, book, book_id, flag, collect, name, image)
            list.add(c)
        }
        // Closing here leaves the cursor unusable afterwards; callers work only with the returned
        // list.
        cursor.close()
        return list
    }

    fun deleteTable() {
        val db = DatabaseHelper.getInstance(context)
        // A null where clause removes every note row; the notebook and flag tables are untouched.
        db!!.delete(TABLE_NOTE, null, null)
    }

    fun deleteTable(note: Note) {
        val db = DatabaseHelper.getInstance(context)
        db!!.delete(TABLE_NOTE, "m_id = ?", arrayOf<String>("" + note.id))
    }

    fun deleteTable_Year(year: String) {
        val db = DatabaseHelper.getInstance(context)
        // The year is bound as text; the integer affinity of m_year makes SQLite convert it, so
        // the string 5 matches a stored 5.
        db!!.delete(TABLE_NOTE, "m_year = ?", arrayOf<String>(year))
    }

    fun deleteTable_YearAndMonth(year: String, month: String) {
        val db = DatabaseHelper.getInstance(context)
        // Both values must match, so other months of the same year are kept.
        db!!.delete(TABLE_NOTE, "m_year = ? and m_month = ?", arrayOf<String>(year, month))
    }

    /**
     * 判断数据库中是否已经有数据
     */
    fun hasData(): Boolean {
        // Same count check as the other classes: true as soon as one note exists.
        val db = DatabaseHelper.getRead(context)!!
        val sql = "select count(*) from " + TABLE_NOTE
        val cursor = db.rawQuery(sql, null)
        var result = false
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) result = true
        cursor.close()
        return result
    }

    companion object {
        private val TABLE_NOTE = "note_info"
    }

}
