package com.vellatra.note

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): with the banner stand-in running, launches the manifest's launcher
 * activity as Android does and prints what the screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {

    @Test
    fun start() {
        val activity = follow<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName))
        // The banner's answer comes from another thread.
        waitFor {
            activity.findViewById<TextView>(R.id.tvWeb_index).text.isNotEmpty() ||
                activity.findViewById<View>(R.id.flMain_banner).visibility == View.GONE
        }
        println("== ${activity.javaClass.simpleName} shows:")
        shownTexts(activity.window.decorView).forEach { println("  $it") }
        println("== started: ${shadowOf(activity).nextStartedActivity}")
    }
}
