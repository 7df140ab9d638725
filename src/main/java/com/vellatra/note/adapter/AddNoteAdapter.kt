/*
 * Shows each BookName's title in a RecyclerView row and forwards row clicks and long clicks to an
 * optional listener, passing the row's position. The list is read directly on every count and
 * bind, so it must be non-null whenever the RecyclerView queries the adapter.
 */
package com.vellatra.note.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellatra.note.R
import com.vellatra.note.listener.OnItemClickListener
import com.vellatra.note.model.BookName
import java.util.ArrayList

class AddNoteAdapter(private val context: Context, var list: ArrayList<BookName>?, val listener: OnItemClickListener?) : RecyclerView.Adapter<AddNoteAdapter.AddNoteHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddNoteHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_add_note_item, parent, false)
        val holder = AddNoteHolder(view)
        // Handlers are attached once per holder. layoutPosition is read when the click happens, so
        // a recycled holder reports its current row.
        if (listener != null) {
            holder.itemView.setOnClickListener { v -> listener.onItemClick(v, holder.layoutPosition) }

            holder.itemView.setOnLongClickListener { v ->
                listener.onItemLongClick(v, holder.layoutPosition)
                // Returning false reports the long click as not consumed.
                false
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        // Throws if list is null. Because list is a public var, replacing it needs a change
        // notification before the next layout.
        return list!!.size
    }

    override fun onBindViewHolder(holder: AddNoteHolder, position: Int) {
        val name = list!![position]
        holder.tvTitle.text = name.title
    }

    inner class AddNoteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvLayout_title)
    }
}
