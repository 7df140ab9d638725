package com.vellatra.note.weight.banner

import android.content.Context
import android.view.View

/**
 * Makes one banner page's view and shows a datum in it.
 */
interface Holder<in T> {
    fun createView(context: Context): View

    fun UpdateUI(context: Context?, position: Int, data: T)
}
