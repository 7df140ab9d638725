package com.vellatra.note

import android.content.Context

/**
 * The app's settings in SharedPreferences; a value is kept as a Boolean or else as a String.
 */
object SPUtil {
    private const val FILE_NAME = "note_settings"

    fun put(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }

    fun get(context: Context, key: String, default: Any): Any {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return if (default is Boolean) sp.getBoolean(key, default) else sp.getString(key, default.toString())!!
    }
}
