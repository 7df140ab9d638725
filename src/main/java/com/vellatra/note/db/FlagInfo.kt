/*
 * Reads and writes rows of the flag table, each an id and a title. Every method takes the shared
 * handle from DatabaseHelper, and the read path turns its cursor into Flag objects through
 * parseCursor, which also closes it.
 */
package com.vellatra.note.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.vellatra.note.model.Flag

import java.util.ArrayList

/**
 * 标签的DB底层操作类
 */
class FlagInfo(private val context: Context) {
    /**
     * 获取所有标签
     */
    val flags: ArrayList<Flag> get() {
        // Each access runs a new query, so the list reflects the table at that moment; an empty
        // table gives an empty list.
        val db = DatabaseHelper.getRead(context)!!
        val sql = "select * from " + TABLE_NOTE_FLAG
        val cursor = db.rawQuery(sql, null)
        return parseCursor(cursor)
    }

    /**
     * 插入数据
     * @param flag 插入数据的对象
     */
    fun saveData(flag: Flag) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("f_title", flag.title)
        // Only f_title is written; AUTOINCREMENT assigns f_id, so flag.id is not used here.
        db!!.insert(TABLE_NOTE_FLAG, null, values)
    }

    /**
     * 更新数据
     * @param flag 更新数据的对象
     */
    fun updateData(flag: Flag) {
        val db = DatabaseHelper.getInstance(context)
        val values = ContentValues()
        values.put("f_title", flag.title)
        // If no row has that id, nothing changes and no error is raised.
        db!!.update(TABLE_NOTE_FLAG, values, "f_id = ?", arrayOf<String>("" + flag.id))
    }

    /**
     * 解析数据
     */
    private fun parseCursor(cursor: Cursor): ArrayList<Flag> {
        val list = ArrayList<Flag>()

        // The cursor starts before the first row, so the loop visits each row once and ends at
        // once on an empty result.
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("f_id"))
            val title = cursor.getString(cursor.getColumnIndex("f_title"))

            val c = Flag(id, title)
            list.add(c)
        }
        cursor.close()
        return list
    }

    fun deleteTable(flag: Flag) {
        val db = DatabaseHelper.getInstance(context)
        db!!.delete(TABLE_NOTE_FLAG, "f_id = ?", arrayOf<String>("" + flag.id))
    }

    /**
     * 判断数据库中是否已经有数据
     */
    fun hasData(): Boolean {
        // count(*) always yields one row, so the check reduces to whether the count is above zero.
        val db = DatabaseHelper.getRead(context)!!
        val sql = "select count(*) from " + TABLE_NOTE_FLAG
        val cursor = db.rawQuery(sql, null)
        var result = false
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) result = true
        cursor.close()
        return result
    }

    companion object {
        private val TABLE_NOTE_FLAG = "note_flag_info"
    }
}
