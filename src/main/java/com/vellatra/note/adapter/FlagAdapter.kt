/*
 * Shows a list of Flag rows whose controls depend on type: a checkbox, edit and delete icons, or a
 * count. The checkbox state is read from checks and the count text from nums, both indexed by row
 * position and both set by callers. Each user action is passed to the OnFlagItemClickListener
 * together with the row position. When that listener is null, binding attaches no click or check
 * handlers.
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
import com.vellatra.note.listener.OnFlagItemClickListener
import com.vellatra.note.model.Flag

class FlagAdapter(private val context: Context, var list: ArrayList<Flag>?, var type: Int,
                  var nums:Array<Int>?,
                  val onFlagItemClickListener: OnFlagItemClickListener?)
    : RecyclerView.Adapter<FlagAdapter.FlagHolder>() {
    /**
     * Read only when type is 0. Null means every box is unchecked; a non-null list needs an entry
     * for each bound position.
     */
    var checks: ArrayList<Boolean>? = null

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): FlagHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_flag_item, p0, false)
        return FlagHolder(view)
    }

    override fun getItemCount(): Int {
        // list must be non-null when the RecyclerView asks for a count, or list!! throws.
        return list!!.size
    }

    override fun onBindViewHolder(p0: FlagHolder, p1: Int) {
        val flag = list!![p1]
        p0.tvTitle.text = flag.title
        // 0: selectable with a checkbox, 1: editable/removable, otherwise: shows a count
        when(type){
            0->{
                p0.checkBox.visibility = View.VISIBLE
                p0.tvNum.visibility = View.GONE
                p0.ivEdit.visibility = View.GONE
                p0.ivDelete.visibility = View.GONE
                // A recycled row shows this position's checked state, not the last one's.
                p0.checkBox.setOnCheckedChangeListener(null)
                // Comparing with == true turns a null checks list into an unchecked box rather
                // than an error.
                p0.checkBox.isChecked = checks?.get(p1) == true
            }
            1->{
                p0.checkBox.visibility = View.GONE
                p0.tvNum.visibility = View.GONE
                p0.ivEdit.visibility = View.VISIBLE
                p0.ivDelete.visibility = View.VISIBLE
            }
            else ->{
                p0.checkBox.visibility = View.GONE
                p0.tvNum.visibility = View.VISIBLE
                p0.ivEdit.visibility = View.GONE
                p0.ivDelete.visibility = View.GONE
                // A null or empty nums leaves tvNum's text as it was. A non-empty array needs one
                // entry per row: with 3 flags and a nums of size 2, binding position 2 throws.
                if (nums != null&&nums!!.isNotEmpty()) {
                    p0.tvNum.text = nums!![p1].toString()
                }
            }
        }

        // Each handler captures p1 at bind time, so the position reported to the listener is the
        // one from the row's latest bind.
        if (onFlagItemClickListener != null) {
            p0.itemView.setOnClickListener { view ->
                onFlagItemClickListener.onItemClick(view,p1) }
            p0.ivEdit.setOnClickListener { view ->
                onFlagItemClickListener.onEditClick(view,p1) }
            p0.ivDelete.setOnClickListener { view ->
                onFlagItemClickListener.onRemoveClick(view,p1) }
            // This fires only when the checked state changes; binding sets that state before the
            // listener is attached.
            p0.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onFlagItemClickListener.onBoxClick(buttonView, p1, isChecked)
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so each bind reuses them instead of searching the
     * layout again.
     */
    inner class FlagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvLayout_title)
        val tvNum = itemView.findViewById<TextView>(R.id.tvLayout_num)
        val ivEdit = itemView.findViewById<ImageView>(R.id.ivLayout_edit)
        val ivDelete = itemView.findViewById<ImageView>(R.id.ivLayout_delete)
        val checkBox = itemView.findViewById<CheckBox>(R.id.cbLayout)

    }
}
