/*
 * These Robolectric tests drive MainActivity through its widgets: the agreement on first start,
 * the four bottom tabs and their icons, the double back press that closes the app, and the counts
 * and links on the 我的 tab. State is prepared through NameInfo, saveNote and SPUtil. Screens are
 * then brought up with AppTest's launch and follow helpers, and the tests check what those screens
 * show, start or store.
 */
package com.vellatra.note

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.vellatra.note.db.NameInfo
import com.vellatra.note.model.BookName
import com.vellatra.note.ui.BookFragment
import com.vellatra.note.ui.MainFragment
import com.vellatra.note.ui.MyFragment
import com.vellatra.note.ui.XieActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * Reads which resource a tab icon's drawable came from, which tells a selected icon from a
     * normal one.
     */
    private fun icon(main: MainActivity, id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun firstStartOpensTheAgreementUntilAgreed() {
        // A launch before agreeing starts XieActivity; tapping agree stores isFirst_start_app as
        // false and finishes that activity.
        val first = launch(agreed = false).get()
        val xie = follow<XieActivity>(shadowOf(first).nextStartedActivity)
        click(xie.findViewById(R.id.tvXie_agree))
        assertTrue(xie.isFinishing)

        // After the agreement, a launch starts nothing else and shows MainFragment with the notes
        // icon selected.
        val main = launch(agreed = false).get()
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flMain) is MainFragment)
        assertTrue(shownTexts(main.window.decorView).containsAll(listOf("笔记", "笔记本", "+", "收藏", "我的")))
        assertEquals(R.mipmap.ic_note_select, icon(main, R.id.ivMain))
    }

    @Test
    fun tabsSwitchAndBackTwiceCloses() {
        val controller = launch()
        click(controller.get().findViewById(R.id.lyList))
        // After a tab switch and a recreate, exactly one fragment may be visible.
        val main = controller.recreate().get()
        assertEquals(1, main.supportFragmentManager.fragments.count { it.isVisible })
        click(main.findViewById(R.id.lyList))
        val book = main.supportFragmentManager.fragments.single { it is BookFragment }
        assertTrue(book.isVisible)
        assertFalse(main.supportFragmentManager.fragments.single { it is MainFragment }.isVisible)
        assertEquals(listOf(R.mipmap.ic_note_normal, R.mipmap.ic_book_select, R.mipmap.ic_favorite_normal, R.mipmap.ic_my_normal),
            listOf(R.id.ivMain, R.id.ivList, R.id.ivCollect, R.id.ivMain_my).map { icon(main, it) })

        // The first back press only shows the toast; the second one finishes the activity.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun myTabCountsAndOpensTheAgreementAndTheMarket() {
        // Two notebooks and three notes spread over two days, so the 我的 tab should show 2, 3 and
        // 2.
        NameInfo(context).saveData(BookName(0, "工作", 0))
        NameInfo(context).saveData(BookName(0, "生活", 0))
        saveNote("一", day = 1)
        saveNote("二", day = 1, hour = 9)
        saveNote("三", day = 2)
        val main = launch().get()
        click(main.findViewById(R.id.lyMain_my))
        val my = main.supportFragmentManager.fragments.single { it is MyFragment }.view!!
        assertEquals(listOf("2", "3", "2"), listOf(R.id.tvMy_book, R.id.tvMy_notes, R.id.tvMy_day).map {
            my.findViewById<TextView>(it).text.toString()
        })

        click(my.findViewById(R.id.lyMy_xie))
        val xie = follow<XieActivity>(shadowOf(main).nextStartedActivity)
        assertTrue(shownTexts(xie.window.decorView).any { it.startsWith("欢迎使用笔记本") })
        click(xie.findViewById(R.id.tvXie_agree))
        // The agreement opened from the 我的 tab stores the same flag as on first start.
        assertEquals(false, SPUtil.get(context, "isFirst_start_app", true))

        // The rate entry starts ACTION_VIEW on a market details URI for the app's package.
        click(my.findViewById(R.id.lyMy_good))
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.vellatra.note"), market.data)

        // With checkActivities on, starting an intent that no activity handles fails, and the tab
        // must show a toast instead.
        shadowOf(context).checkActivities(true)
        click(my.findViewById(R.id.lyMy_good))
        assertEquals("无法启动应用市场!!", ShadowToast.getTextOfLatestToast())
    }
}
