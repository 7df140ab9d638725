/*
 * Turns touches on a RecyclerView into row taps and long presses. onInterceptTouchEvent hands each
 * event to a GestureDetector and stores the RecyclerView for the long-press callback, which finds
 * the row under the touch itself. A tap is reported and its event consumed; every other event
 * passes on to the list.
 */
package com.vellatra.note.stick

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Reports a tap and a long press on a RecyclerView's row with the row's adapter position.
 */
class RecyclerItemClickListener(context: Context?, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onLongItemClick(view: View, position: Int)
    }

    private var recyclerView: RecyclerView? = null

    /**
     * onSingleTapUp returns true, so the detector reports true on the event that lifts a tap, and
     * that is when onInterceptTouchEvent reports the click.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            // The long press arrives later from the detector, so the row is looked up again from
            // the event coordinates; a press over empty space reports nothing.
            val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return
            listener.onLongItemClick(child, recyclerView!!.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
