/*
 * Note is passed between screens in an Intent as a Parcelable. writeToParcel writes the fourteen
 * fields in declaration order, and CREATOR reads them back in that same order with the same types,
 * so the two lists must always change together.
 */
package com.vellatra.note.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 笔记, one row of the note table; passed to AddActivity for editing.
 */
data class Note(val id: Int, val date: String, val day: Int, val year: Int, val month: Int, val week: String,
                val title: String, val content: String, val book: String, val book_id: String, val flag: String,
                val collect: Int, val name: String, val image: String) : Parcelable {

    /**
     * Writes Int fields with writeInt and String fields with writeString, in the same order and
     * pairing that createFromParcel expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(date)
        dest.writeInt(day)
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeString(week)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(book)
        dest.writeString(book_id)
        dest.writeString(flag)
        dest.writeInt(collect)
        dest.writeString(name)
        dest.writeString(image)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Note> {
            // Reads the values back by position only, so swapping two reads of the same type would
            // silently swap those fields instead of failing; each String read is asserted non-null
            // with !!.
            override fun createFromParcel(p: Parcel): Note = Note(p.readInt(), p.readString()!!, p.readInt(),
                p.readInt(), p.readInt(), p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!,
                p.readString()!!, p.readString()!!, p.readInt(), p.readString()!!, p.readString()!!)

            override fun newArray(size: Int): Array<Note?> = arrayOfNulls(size)
        }
    }
}
