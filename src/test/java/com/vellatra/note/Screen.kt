package com.vellatra.note

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellatra.note.db.DatabaseHelper
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.model.Note
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.banner.BannerServer
import java.io.File
import java.time.Duration
import java.util.Calendar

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

/**
 * The app as a person meets it: the banner stand-in runs, the database starts empty, and
 * activities start from the Intents the app sends.
 */
abstract class AppTest {
    val context get() = RuntimeEnvironment.getApplication()
    lateinit var server: BannerServer
    val now: Calendar = Calendar.getInstance()

    @Before
    fun startApp() {
        // The helper keeps its connection in static fields, which outlive one test's files.
        for (name in listOf("mDb", "mHelper")) {
            DatabaseHelper::class.java.getDeclaredField(name).run {
                isAccessible = true
                (get(null) as? SQLiteDatabase)?.close()
                set(null, null)
            }
        }
        server = BannerServer(File("stubs/banner/data"), 0).start()
        System.setProperty("note.server", server.url)
    }

    /** Saves a note written at hour o'clock of the day given, by default today. */
    fun saveNote(title: String, content: String = "内容", day: Int = now[Calendar.DAY_OF_MONTH], hour: Int = 8,
                 month: Int = now[Calendar.MONTH] + 1, year: Int = now[Calendar.YEAR], collect: Int = 0) {
        val date = "%d年%02d月%02d日 %02d:00:00".format(year, month, day, hour)
        NoteInfo(context).saveData(Note(0, date, day, year, month, "星期一", title, content, "", "0", "", collect, "", ""))
    }

    @After
    fun stopServer() = server.stop()

    /** MainActivity from the launcher; agreed: the agreement was accepted on an earlier start. */
    fun launch(agreed: Boolean = true): ActivityController<MainActivity> {
        if (agreed) SPUtil.put(context, "isFirst_start_app", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Starts the activity that intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(intent: Intent?): T =
        Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger on child of parent: a tap, or held for a second when long. */
    fun touch(parent: ViewGroup, child: View, long: Boolean = false) {
        val x = (child.left + child.right) / 2f
        val y = (child.top + child.bottom) / 2f
        val down = SystemClock.uptimeMillis()
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        else parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
