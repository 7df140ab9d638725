/*
 * Binds a list of Note objects into RecyclerView rows, each with an optional checkbox. The checked
 * state lives in the adapter's checked set, keyed by position, not in the views. Each bind
 * therefore restores a recycled row's checkbox from that set. Callers change isSelect and list
 * directly, and nothing in this class calls a notify method after such a change.
 */
package com.vellatra.note.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.vellatra.note.R
import com.vellatra.note.model.Note

class CollectAdapter(private val context: Context, var list: ArrayList<Note>?, var isSelect: Boolean) : RecyclerView.Adapter<CollectAdapter.CollectViewHolder>() {
    // Positions of the rows whose checkbox is checked.
    val checked = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): CollectViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_main_item, parent, false)
        return CollectViewHolder(view)
    }

    override fun getItemCount(): Int {
        // list must be non-null whenever the RecyclerView asks for a count, since list!! throws
        // NullPointerException otherwise.
        return list!!.size
    }

    override fun onBindViewHolder(holder: CollectViewHolder, p1: Int) {
        if (isSelect == true) {
            holder.cb.visibility = View.VISIBLE
        } else {
            holder.cb.visibility = View.GONE
        }
        // Clearing the listener first stops the next line from firing the previous bind's lambda.
        // That lambda captured another position and would add or remove that position in checked.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = p1 in checked
        // The new lambda captures this bind's position. For example, checking row 3 adds 3 to
        // checked, and unchecking it removes 3.
        holder.cb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) checked.add(p1) else checked.remove(p1)
        }
        val note = list!![p1]
        holder.tvTitle.setText(note.title)
        // Empty content hides the text view, so the row shows only the title.
        if (note.content.length > 0) {
            holder.tvContent.visibility = View.VISIBLE
            holder.tvContent.setText(note.content)
        } else {
            holder.tvContent.visibility = View.GONE
        }
        // Only a collect value of 1 shows the icon; any other value hides it.
        if (note.collect == 1) {
            holder.ivCollect.visibility = View.VISIBLE
        } else {
            holder.ivCollect.visibility = View.GONE
        }
    }

    class CollectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvContent: TextView = itemView.findViewById(R.id.tvLayout_content)
        internal var tvTitle: TextView = itemView.findViewById(R.id.tvLayout_title)
        internal var ivCollect: ImageView = itemView.findViewById(R.id.ivLayout_collect)
        internal var cb: CheckBox = itemView.findViewById(R.id.cbLayout)
    }





}
