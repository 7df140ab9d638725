/*
 * Saves three notes before each test, then drives the search screen and checks which note titles
 * it lists. Two notes are from December 2026 and differ in day and content. The third is from
 * March 2025 and its content holds digits. JUnit runs the inherited startApp before notes(), so
 * every test saves into a freshly reset database.
 */
package com.vellatra.note

import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.vellatra.note.adapter.CollectAdapter
import com.vellatra.note.ui.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    @Before
    fun notes() {
        saveNote("会议", "项目会议", year = 2026, month = 12, day = 18)
        saveNote("读书", "读书笔记", year = 2026, month = 12, day = 5)
        saveNote("购物", "买了123号", year = 2025, month = 3, day = 5)
    }

    /**
     * Returns the titles in the adapter's list, which is the search result held in data, not the
     * rows drawn on screen; null if the adapter has no list yet.
     */
    private fun search(activity: SearchActivity, query: String): List<String>? {
        val field = activity.findViewById<EditText>(R.id.etSearch)
        field.setText(query)
        // The search runs on the keyboard's search action, not on each change to the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = activity.findViewById<RecyclerView>(R.id.rvSearch)
        return (rv.adapter as CollectAdapter).list?.map { it.title }
    }

    @Test
    fun searchFromTheNotesTabListsMatchingNotes() {
        val main = launch().get()
        click(main.findViewById(R.id.ivMain_search))
        val search = follow<SearchActivity>(shadowOf(main).nextStartedActivity)
        // An empty query made before any search finds nothing.
        assertEquals(emptyList<String>(), search(search, ""))
        assertEquals(listOf("会议", "读书"), search(search, "2026年12月"))
        val rv = search.findViewById<RecyclerView>(R.id.rvSearch)
        // The adapter's list is set at once, but the rows appear only once the main looper has
        // laid them out.
        waitFor { rv.childCount == 2 }
        assertEquals(2, rv.childCount)
        // An empty query after a search keeps the earlier results in place rather than clearing
        // them.
        assertEquals(listOf("会议", "读书"), search(search, ""))
    }

    @Test
    fun queriesAreReadAsDatesOrContent() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals(listOf("会议"), search(search, "12月18日"))
        assertEquals(listOf("购物"), search(search, "3月5日"))
        // A month and a content word separated by a space must both match, so "读书" in the same
        // month is left out.
        assertEquals(listOf("会议"), search(search, "12月 会议"))
        assertEquals(listOf("购物"), search(search, "2025"))
        assertEquals(listOf("购物"), search(search, "123"))
        assertEquals(listOf("读书"), search(search, "读书"))
        // A long run of digits matches neither a date nor any content.
        assertEquals(emptyList<String>(), search(search, "13800138000"))
    }
}
