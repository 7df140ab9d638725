/*
 * Declares the callbacks for a row with a checkbox: a tap, a box toggle, edit and remove, each
 * with a position that may be null.
 */
package com.vellatra.note.listener

import android.view.View

interface OnFlagItemClickListener {
    fun onItemClick(view: View, position: Int?)

    fun onBoxClick(view: View, position: Int?, isChecked: Boolean)

    fun onEditClick(view: View, position: Int?)

    fun onRemoveClick(view: View, position: Int?)
}
