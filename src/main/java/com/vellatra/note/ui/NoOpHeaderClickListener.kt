/*
 * Header-click callback that ignores every tap, so tapping a sticky note header does nothing.
 */
package com.vellatra.note.ui

import android.view.View

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener

internal object NoOpHeaderClickListener :
    StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
    override fun onHeaderClick(view: View?, position: Int, headerId: Long) {

    }

}
