/*
 * Declares the callbacks for a tap and a long press on a list row at a given position.
 */
package com.vellatra.note.listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int)
}
