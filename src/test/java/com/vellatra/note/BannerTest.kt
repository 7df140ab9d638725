/*
 * These Robolectric tests cover the main screen's banner and ConvenientBanner on its own. The
 * first test launches the app, advances the main looper's clock to drive turning, taps the page on
 * screen and checks the page that WebActivity loads. The second feeds BannerConsumer replies
 * straight to MainFragment and checks when the banner area shows. The third builds a looping
 * banner inside a bare Activity and checks that listeners receive data positions.
 */
package com.vellatra.note

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.vellatra.note.ui.BannerConsumer
import com.vellatra.note.ui.MainFragment
import com.vellatra.note.ui.WebActivity
import com.vellatra.note.weight.banner.CBViewHolderCreator
import com.vellatra.note.weight.banner.ConvenientBanner
import com.vellatra.note.weight.banner.Holder
import com.vellatra.note.weight.banner.OnItemClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerTest : AppTest() {

    /**
     * Runs the main looper's scheduled tasks over the given seconds of fake time, which fires the
     * banner's posted turns.
     */
    private fun turn(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The page a person sees: the one where the pager is scrolled to. */
    private fun shownPage(pager: ViewPager) = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }

    @Test
    fun bannerShowsTheServersImagesTurnsAndOpensItsPage() {
        val main = launch().get()
        val index = main.findViewById<TextView>(R.id.tvWeb_index)
        // Waits until the index reads 1/3, meaning the first of three banners is shown.
        assertTrue(waitFor { index.text.toString() == "1/3" })
        // The pager is the banner's first child because ConvenientBanner adds it before the dots.
        val pager = main.findViewById<ConvenientBanner<String>>(R.id.vpWeb).getChildAt(0) as ViewPager
        assertTrue(waitFor { (shownPage(pager) as ImageView).drawable is BitmapDrawable })

        val shown = mutableListOf(index.text.toString())
        // Takes three turns of five seconds each; the fourth reading returns to 1/3, showing that
        // the turn after the last page goes back to the first.
        repeat(3) {
            turn(5)
            shown.add(index.text.toString())
        }
        assertEquals(listOf("1/3", "2/3", "3/3", "1/3"), shown)

        turn(1)
        click(shownPage(pager))
        val web = follow<WebActivity>(shadowOf(main).nextStartedActivity)
        // The tapped first banner must open its urlStr, which is banner1.html under the test
        // server's url.
        assertEquals(server.url + "banner1.html", shadowOf(web.findViewById<WebView>(R.id.wvWeb)).lastLoadedUrl)
    }

    @Test
    fun bannerAreaHidesWithoutBanners() {
        val main = launch()
        val fragment = main.get().supportFragmentManager.fragments.single { it is MainFragment } as MainFragment
        val area = fragment.view!!.findViewById<View>(R.id.flMain_banner)
        // Lets the fragment's own load set bigImages before the hand-fed replies below.
        waitFor { fragment.bigImages != null }
        // A reply whose ret is not 1 hides the area.
        BannerConsumer(fragment).accept("""{"ret":"0"}""")
        assertEquals(View.GONE, area.visibility)
        // One banner shows the area, and an empty list hides it again.
        BannerConsumer(fragment).accept("""{"ret":"1","bannerInfoList":[{"pic":"${server.url}banner2.png","urlStr":"x"}]}""")
        assertEquals(View.VISIBLE, area.visibility)
        BannerConsumer(fragment).accept("""{"ret":"1","bannerInfoList":[]}""")
        assertEquals(View.GONE, area.visibility)
        // A bannerInfoList that is an object instead of an array must not throw. The area is then
        // set visible by hand, so the next reply, which has no list, is seen to hide it.
        BannerConsumer(fragment).accept("""{"ret":"1","bannerInfoList":{"pic":[]}}""")
        area.visibility = View.VISIBLE
        BannerConsumer(fragment).accept("""{"ret":"1"}""")
        assertEquals(View.GONE, area.visibility)
        // Calling onPageSelected after the activity is destroyed must not throw.
        main.pause().stop().destroy()
        fragment.onPageSelected(0)
    }

    @Test
    fun loopingBannerReportsPositionsInTheData() {
        // A bare Activity hosts the banner, so no app screen takes part in this test.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = ConvenientBanner<String>(activity)
        val selected = mutableListOf<Int>()
        val tapped = mutableListOf<Int>()
        banner.setCanLoop(true)
            .setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    selected.add(position)
                }
            })
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    tapped.add(position)
                }
            })
            .setPages(object : CBViewHolderCreator<Holder<String>> {
                override fun createHolder() = object : Holder<String> {
                    override fun createView(context: Context) = TextView(context)
                    override fun UpdateUI(context: Context?, position: Int, data: String) {}
                }
            }, listOf("a", "b", "c"))
        val pager = banner.getChildAt(0) as ViewPager
        // setPages moved to item 450, data 0, and reported 0. One step back to 449 gives data 2,
        // and two steps forward to 451 give data 1, so the list is 0, 2, 1.
        pager.currentItem = pager.currentItem - 1
        pager.currentItem = pager.currentItem + 2
        assertEquals(listOf(0, 2, 1), selected)
        // Attaching the banner and idling lays out the pager, which instantiates the current page
        // and its neighbours.
        activity.setContentView(banner)
        shadowOf(Looper.getMainLooper()).idle()
        (0 until pager.childCount).forEach { pager.getChildAt(it).performClick() }
        // Pages from different rounds can share a data position, so only the distinct set is
        // checked; the pages 449, 450 and 451 report 2, 0 and 1.
        assertEquals(listOf(0, 1, 2), tapped.distinct().sorted())
    }
}
