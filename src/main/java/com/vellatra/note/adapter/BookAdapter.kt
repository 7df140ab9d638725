/*
 * Shows each BookName's title in a RecyclerView row with no click handling. Each holder looks up
 * six views once when its row is inflated, but binding writes only the title. The other views keep
 * whatever the layout gives them.
 */
package com.vellatra.note.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellatra.note.R
import com.vellatra.note.model.BookName
import java.util.ArrayList

class BookAdapter(private val context: Context, var list: ArrayList<BookName>?) : RecyclerView.Adapter<BookAdapter.BookHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_book_item, parent, false)
        return BookHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if list is null, so the list must be assigned before the RecyclerView lays out.
        return list!!.size
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        // Position comes from the RecyclerView and stays within 0 until getItemCount, which reads
        // the same list.
        val name = list!![position]
        holder.tvTitle.text = name.title
    }

    /**
     * Being inner, each holder keeps a reference to its adapter. The view lookups below run only
     * when a row is inflated, not on every bind.
     */
    inner class BookHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvLayout_title)
        /**
         * tvNum, tvRemove, ivRemove, ivIcon and lyLayout are found here but never set by
         * onBindViewHolder.
         */
        var tvNum: TextView = itemView.findViewById(R.id.tvLayout_num)
        var tvRemove: TextView = itemView.findViewById(R.id.tvLayout_remove)
        var ivRemove: ImageView = itemView.findViewById(R.id.ivLayout_remove)
        var ivIcon: ImageView = itemView.findViewById(R.id.ivLayout_icon)
        var lyLayout: LinearLayout = itemView.findViewById(R.id.lyLayout)


    }
}
