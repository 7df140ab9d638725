/*
 * Keeps the notes for a RecyclerView in one mutable list, which subclasses read through items and
 * getItem. setItems empties the list and then calls addAll, so every change ends with a full
 * notifyDataSetChanged.
 */
package com.vellatra.note.stick

import android.support.v7.widget.RecyclerView
import com.vellatra.note.model.Note

/**
 * A list adapter over notes; subclasses make and bind the rows.
 */
abstract class NoteAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val items = ArrayList<Note>()

    fun addAll(list: List<Note>?) {
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun setItems(list: List<Note>?) {
        items.clear()
        addAll(list)
    }

    fun getItem(position: Int): Note? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size
}
