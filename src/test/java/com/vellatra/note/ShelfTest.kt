/*
 * Tests the notebook tab, the tag screen and the collected-notes tab through their views.
 * FlagActivity is opened with a "type" extra: 0 picks tags, 1 edits them and 2 only shows them
 * with their counts. Each check drives clicks through AppTest and then reads back both the views
 * and the database helpers (FlagInfo, NoteInfo).
 */
package com.vellatra.note

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellatra.note.adapter.BookAdapter
import com.vellatra.note.adapter.CollectAdapter
import com.vellatra.note.db.FlagInfo
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.model.Flag
import com.vellatra.note.ui.AddBookActivity
import com.vellatra.note.ui.CollectFragment
import com.vellatra.note.ui.FlagActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Notebooks, tags and the collected notes. */
@RunWith(RobolectricTestRunner::class)
class ShelfTest : AppTest() {

    private fun tags(type: Int): FlagActivity = Robolectric.buildActivity(FlagActivity::class.java,
        Intent(context, FlagActivity::class.java).putExtra("type", type)).setup().get()

    /**
     * RecyclerView children exist only after layout, so this waits until the row at position is
     * attached. A row scrolled off screen would not be found this way.
     */
    private fun row(rv: RecyclerView, position: Int, id: Int): View {
        waitFor { rv.childCount > position }
        return rv.getChildAt(position).findViewById(id)
    }

    private fun addTag(flags: FlagActivity, title: String) {
        flags.findViewById<EditText>(R.id.etFlag_new).setText(title)
        click(flags.findViewById(R.id.tvFlag_add))
    }

    @Test
    fun notebookIsAddedFromItsTab() {
        val main = launch()
        click(main.get().findViewById(R.id.lyList))
        click(main.get().findViewById(R.id.tvBook_add))
        val add = follow<AddBookActivity>(shadowOf(main.get()).nextStartedActivity)
        click(add.findViewById(R.id.tvAddBook_complete))
        // Completing with an empty name keeps the screen open.
        assertFalse(add.isFinishing)
        add.findViewById<EditText>(R.id.etAddBook).setText("工作")
        click(add.findViewById(R.id.tvAddBook_complete))
        assertEquals("新建笔记本完毕!!", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)

        // Pausing and resuming the main activity makes the tab reload its list from the database.
        main.pause().resume()
        val books = main.get().findViewById<RecyclerView>(R.id.rvBook)
        assertEquals(listOf("工作"), (books.adapter as BookAdapter).list!!.map { it.title })
        assertEquals("工作", (row(books, 0, R.id.tvLayout_title) as TextView).text.toString())
    }

    @Test
    fun tagsArePickedRemovedAndCounted() {
        val pick = tags(0)
        addTag(pick, "a")
        // An empty title adds no tag, as the next check on the saved flags shows.
        addTag(pick, "")
        addTag(pick, "b")
        assertEquals(listOf("a", "b"), FlagInfo(context).flags.map { it.title })
        val rv = pick.findViewById<RecyclerView>(R.id.rvFlag)
        assertEquals(View.GONE, row(rv, 0, R.id.ivLayout_delete).visibility)
        click(row(rv, 0, R.id.cbLayout))
        click(row(rv, 1, R.id.cbLayout))
        click(pick.findViewById(R.id.tvFlag_complete))
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        // The result joins the checked titles, each prefixed with "#": picking a and b gives
        // "#a#b".
        assertEquals("#a#b", shadowOf(pick).resultIntent.getStringExtra("flag"))

        val view = tags(2)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.etFlag_new, R.id.tvFlag_add, R.id.tvFlag_complete)
            .map { view.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, row(view.findViewById(R.id.rvFlag), 0, R.id.tvLayout_num).visibility)

        val edit = tags(1)
        addTag(edit, "c")
        val list = edit.findViewById<RecyclerView>(R.id.rvFlag)
        assertEquals(View.GONE, row(list, 0, R.id.cbLayout).visibility)
        // Deletes "c" (row 2) and then "a" (row 0), leaving only the second tag saved, "b".
        click(row(list, 2, R.id.ivLayout_delete))
        click(row(list, 0, R.id.ivLayout_delete))
        assertEquals(listOf(Flag(2, "b")), FlagInfo(context).flags)
        // Advances the clock by a second so that delayed list updates run before row 0 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("b", (row(list, 0, R.id.tvLayout_title) as TextView).text.toString())
        click(row(list, 0, R.id.ivLayout_delete))
        assertTrue(FlagInfo(context).flags.isEmpty())

        (1..30).forEach { FlagInfo(context).saveData(Flag(0, "t$it")) }
        val many = tags(0)
        val rows = many.findViewById<RecyclerView>(R.id.rvFlag)
        click(row(rows, 0, R.id.cbLayout))
        // After only row 0 is checked, no recycled view showing a later position may appear
        // checked. This means the check state must follow the position, not the view.
        repeat(60) {
            rows.scrollBy(0, 50)
            assertTrue((0 until rows.childCount).map { rows.getChildAt(it) }.none {
                rows.getChildAdapterPosition(it) > 0 && it.findViewById<CheckBox>(R.id.cbLayout).isChecked })
        }
        click(many.findViewById(R.id.tvFlag_complete))
        assertEquals("#t1", shadowOf(many).resultIntent.getStringExtra("flag"))
    }

    @Test
    fun collectedTabListsEditsAndDeletes() {
        saveNote("收藏一", collect = 1)
        saveNote("普通")
        val main = launch()
        click(main.get().findViewById(R.id.lyCollect))
        val tab = main.get().supportFragmentManager.fragments.single { it is CollectFragment }.view!!
        val rv = tab.findViewById<RecyclerView>(R.id.rvCollect2)
        val adapter = rv.adapter as CollectAdapter
        assertEquals(listOf("收藏一"), adapter.list!!.map { it.title })

        // Written at 9 o'clock, so it is newer than the 8 o'clock note, and the list is expected
        // to put it first.
        saveNote("收藏二", hour = 9, collect = 1)
        main.pause().resume()
        assertEquals(listOf("收藏二", "收藏一"), (rv.adapter as CollectAdapter).list!!.map { it.title })
        assertEquals("收藏一", (row(rv, 1, R.id.tvLayout_title) as TextView).text.toString())

        // The editor button shows a checkbox on each row, and "all" then checks every row.
        click(tab.findViewById(R.id.tvCollect_editor))
        assertEquals(View.VISIBLE, row(rv, 0, R.id.cbLayout).visibility)
        click(tab.findViewById(R.id.tvCollect_all))
        assertTrue((0..1).all { (row(rv, it, R.id.cbLayout) as CheckBox).isChecked })
        // Deleting removes only the collected notes: the plain note remains, and the adapter is
        // emptied.
        click(tab.findViewById(R.id.tvCollect_delete))
        assertTrue(NoteInfo(context).collectNote.isEmpty())
        assertEquals(listOf("普通"), NoteInfo(context).notes.map { it.title })
        assertEquals(0, rv.adapter!!.itemCount)
    }
}
