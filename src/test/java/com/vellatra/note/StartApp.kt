package com.vellatra.note

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.banner.BannerServer
import java.io.File

/**
 * The start command (README): starts the banner stand-in, launches the manifest's launcher
 * activity as Android does and prints what the screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = BannerServer(File("stubs/banner/data"), 0).start()
        System.setProperty("note.server", server.url)
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // The banner's answer comes from another thread.
        waitFor {
            activity.findViewById<TextView>(R.id.tvWeb_index).text.isNotEmpty() ||
                activity.findViewById<View>(R.id.flMain_banner).visibility == View.GONE
        }
        println("== ${activityClass.simpleName} shows:")
        shownTexts(activity.window.decorView).forEach { println("  $it") }
        println("== started: ${shadowOf(activity).nextStartedActivity}")
        server.stop()
    }
}
