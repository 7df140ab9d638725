/*
 * Fills a profile screen with counts read from NameInfo and NoteInfo: books, notes and the number
 * of distinct days with notes. It also wires two entries, one opening XieActivity and the other
 * opening this app's store page. The counts are read once in onActivityCreated, after the view
 * exists, so they do not refresh while the fragment stays on screen.
 */
package com.vellatra.note.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vellatra.note.R
import com.vellatra.note.db.NameInfo
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.showToast

class MyFragment : Fragment() {

    private var nameInfo: NameInfo? = null
    private var noteInfo: NoteInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        nameInfo = NameInfo(activity!!)
        noteInfo = NoteInfo(activity!!)

        val books = nameInfo?.books?.size
        val notes = noteInfo?.notes
        // Days are stored as strings in a set, so duplicates collapse; notes on days 3, 3 and 5
        // give a count of 2.
        val days:MutableSet<String> = mutableSetOf()

        view!!.findViewById<TextView>(R.id.tvMy_book).text = books.toString()
        view!!.findViewById<TextView>(R.id.tvMy_notes).text = notes?.size.toString()

        notes!!.run {
            for(i in this.indices){
                days.add(this[i].day.toString())
            }
        }
        view!!.findViewById<TextView>(R.id.tvMy_day).text = days.size.toString()

        view!!.findViewById<LinearLayout>(R.id.lyMy_xie).setOnClickListener {
            val intent = Intent(context,XieActivity::class.java)
            startActivity(intent)
        }

        view!!.findViewById<LinearLayout>(R.id.lyMy_good).setOnClickListener {
            try {
                // The market scheme needs an installed app that handles it. When none can take the
                // intent, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                val uri = Uri.parse("market://details?id=" + activity!!.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // NEW_TASK opens the store in its own task rather than on top of this app's
                    // task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }catch (e: ActivityNotFoundException){
                showToast("无法启动应用市场!!")
            }
        }
    }
}
