package com.vellatra.note

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, and lets other threads work, until done() holds or 10 s pass. */
fun waitFor(done: () -> Boolean): Boolean {
    val end = System.nanoTime() + 10_000_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The texts a person sees under view: each shown TextView's text, else its hint. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf((if (view.text.isNullOrEmpty()) view.hint else view.text)?.toString().orEmpty()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
