/*
 * Shows the notes that NoteInfo returns as collectNote in a RecyclerView through CollectAdapter.
 * It lets the user toggle a selection mode, select every row, or delete the checked rows. The list
 * is loaded in onActivityCreated and read again in onResume, so changes made on other screens
 * appear when the fragment comes back. Deletion looks up each of the adapter's checked indices in
 * the current list. It then reloads from the database and hands the fresh list to the adapter.
 */
package com.vellatra.note.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import com.vellatra.note.R
import com.vellatra.note.adapter.CollectAdapter
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.model.Note
import kotlinx.android.synthetic.main.fragment_collect.*

class CollectFragment : Fragment() ,OnClickListener{

    private var noteInfo: NoteInfo? = null
    private var list: ArrayList<Note>? = null
    private var adapter: CollectAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Top padding equal to the status bar height keeps the header below the status bar; when
        // the system has no such dimension, the padding is 0.
        rlCollect_top.setPadding(0,getStatusBarHeight().toInt(),0,0)

        noteInfo = NoteInfo(activity!!)
        list = noteInfo?.collectNote

        rvCollect2.layoutManager = LinearLayoutManager(activity)
        adapter = CollectAdapter(activity!!, list, false)
        rvCollect2.adapter = adapter

        tvCollect_editor.setOnClickListener(this)
        tvCollect_all.setOnClickListener(this)
        tvCollect_delete.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A new NoteInfo and a freshly read list replace the old ones, and notifyDataSetChanged
        // rebinds every row against the new list.
        noteInfo = NoteInfo(activity!!)
        list = noteInfo?.collectNote
        adapter?.list = list
        adapter?.notifyDataSetChanged()
    }


    override fun onClick(v: View?) {

        when(v?.id){
            R.id.tvCollect_editor ->{
                adapter!!.isSelect = !adapter!!.isSelect
                adapter!!.notifyDataSetChanged()
            }
            R.id.tvCollect_all ->{
                adapter!!.isSelect = true
                // Adds every index from 0 to size minus 1 to checked, so three notes give 0, 1 and
                // 2.
                adapter!!.checked.addAll(list!!.indices)
                adapter!!.notifyDataSetChanged()
            }
            R.id.tvCollect_delete ->{
                for (i in adapter!!.checked) noteInfo?.deleteTable(list!![i])
                adapter!!.checked.clear()
                list = noteInfo?.collectNote
                adapter!!.list = list
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    // Looks up the platform dimen by name at runtime; getDimension returns pixels as a Float,
    // which the caller truncates with toInt.
    private fun getStatusBarHeight():Float{
        var result = 0f
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if(resourceId > 0){
            result = resources.getDimension(resourceId)
        }
        return result
    }

}
