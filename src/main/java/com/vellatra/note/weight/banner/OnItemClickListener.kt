package com.vellatra.note.weight.banner

/**
 * A tap on a banner page, with the page's position in the data.
 */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}
