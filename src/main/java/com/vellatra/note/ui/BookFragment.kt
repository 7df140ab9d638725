/*
 * Lists the notebooks from NameInfo.books in a RecyclerView through BookAdapter, and its add
 * control opens AddBookActivity. onActivityCreated builds NameInfo and the adapter once the layout
 * exists. onResume re-reads books into the adapter every time the fragment returns, replacing the
 * adapter's list rather than appending to it.
 */
package com.vellatra.note.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellatra.note.R
import com.vellatra.note.adapter.BookAdapter
import com.vellatra.note.db.NameInfo
import kotlinx.android.synthetic.main.fragment_book.*

/**
 * 笔记本: the notebooks, newest first, and the control that adds one.
 */
class BookFragment : Fragment() {

    private var nameInfo: NameInfo? = null
    private var adapter: BookAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is detached, but a fragment is attached by the time
        // onActivityCreated runs.
        nameInfo = NameInfo(activity!!)
        adapter = BookAdapter(activity!!, nameInfo?.books)
        rvBook.layoutManager = LinearLayoutManager(activity)
        rvBook.adapter = adapter
        tvBook_add.setOnClickListener {
            startActivity(Intent(activity, AddBookActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // A notebook added on AddBookActivity shows on return.
        adapter?.list = nameInfo?.books
        adapter?.notifyDataSetChanged()
    }
}
