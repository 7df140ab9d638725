/*
 * Builds the banner as a FrameLayout holding a ViewPager and a row of dot TextViews centred along
 * its bottom edge. The configuration setters only store values and return this for chaining.
 * setPages applies those values by rebuilding the dots, installing a new adapter and moving to the
 * first item. Every pager position goes through realPosition before it reaches a holder, a dot or
 * a listener, and auto-turning reposts a Runnable on this view.
 */
package com.vellatra.note.weight.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A ViewPager of pages made by a holder, one a datum. When it loops the pager has many rounds of
 * the data and starts in the middle one, so it can be turned either way; listeners see positions
 * in the data.
 */
class ConvenientBanner<T>(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager(context)
    private val pointView = LinearLayout(context)
    private var holderCreator: CBViewHolderCreator<Holder<T>>? = null
    private var datas: List<T> = emptyList()
    private var canLoop = false
    private var startItem = 0
    private var itemClickListener: OnItemClickListener? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Delay in ms between turns; startTurning sets it before the first post, and every repost
     * reuses it.
     */
    private var turningTime = 0L
    private val turning = object : Runnable {
        override fun run() {
            // The pager advances one page with animation. Past the last page it jumps without
            // animation to firstItem, which is the start of the middle round when looping. For
            // example, with 3 looping items there are 900 pages, so from page 899 next is 900 and
            // the pager jumps to 450 + startItem.
            val next = viewPager.currentItem + 1
            viewPager.setCurrentItem(if (next < pageCount()) next else firstItem(), next < pageCount())
            // Reposts itself, so turning continues until stopTurning removes the callback.
            postDelayed(this, turningTime)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(pointView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // Maps pager positions to data positions before forwarding them; scroll-state changes
        // carry no position and are passed on unchanged.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selected(position)

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // realPosition gives 0 when there is no data, so scroll events are dropped while
                // the banner is empty.
                if (datas.isNotEmpty()) pageChangeListener?.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }
        })
    }

    /**
     * A null list becomes an empty one, which gives no dots and an adapter whose count is 0.
     */
    fun setPages(holderCreator: CBViewHolderCreator<Holder<T>>, datas: List<T>?): ConvenientBanner<T> {
        this.holderCreator = holderCreator
        this.datas = datas ?: emptyList()
        pointView.removeAllViews()
        for (i in this.datas.indices) {
            // Adds one dot per datum; selected dims every dot except the current one.
            pointView.addView(TextView(context).apply { text = "●" })
        }
        // A new adapter on each call makes the pager drop its old pages and build new ones for the
        // new data.
        viewPager.adapter = BannerAdapter()
        // The pager tells of a page change only; the first page is told here when it is page 0.
        if (viewPager.currentItem != firstItem()) viewPager.setCurrentItem(firstItem(), false)
        else if (this.datas.isNotEmpty()) selected(firstItem())
        return this
    }

    /** The page shown first, in the data; both this and looping take effect when pages are set. */
    fun setCurrentitem(index: Int): ConvenientBanner<T> {
        startItem = index
        return this
    }

    fun setCanLoop(canLoop: Boolean): ConvenientBanner<T> {
        this.canLoop = canLoop
        return this
    }

    fun setOffscreenPageLimit(limit: Int): ConvenientBanner<T> {
        viewPager.offscreenPageLimit = limit
        return this
    }

    fun setPointViewVisible(visible: Boolean): ConvenientBanner<T> {
        pointView.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): ConvenientBanner<T> {
        itemClickListener = listener
        return this
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?): ConvenientBanner<T> {
        pageChangeListener = listener
        return this
    }

    /** Turns to the next page every autoTurningTime ms, after the last back to the first. */
    fun startTurning(autoTurningTime: Long): ConvenientBanner<T> {
        // Cancels any pending turn first, so repeated calls never leave two turning loops queued.
        stopTurning()
        turningTime = autoTurningTime
        postDelayed(turning, autoTurningTime)
        return this
    }

    fun stopTurning() {
        removeCallbacks(turning)
    }

    /**
     * A single item does not loop even with canLoop set, so it gets exactly one page.
     */
    private fun looping() = canLoop && datas.size > 1

    /**
     * For example, 3 looping items give 3 * 300 = 900 pages.
     */
    private fun pageCount() = if (looping()) datas.size * ROUNDS else datas.size

    /**
     * Gives the start of the middle round plus startItem; with 3 items and startItem 1 this is 3 *
     * 150 + 1 = 451, whose realPosition is 1.
     */
    private fun firstItem() = if (looping()) datas.size * (ROUNDS / 2) + startItem else startItem

    /**
     * Maps a pager item to a data index by remainder, so item 451 with 3 items gives 1. Without
     * looping the item is already below datas.size, and the remainder leaves it unchanged.
     */
    private fun realPosition(item: Int) = if (datas.isEmpty()) 0 else item % datas.size

    /**
     * Sets the dot at the data position to full opacity and all other dots to 0.4, then tells the
     * page-change listener.
     */
    private fun selected(item: Int) {
        for (i in 0 until pointView.childCount) {
            pointView.getChildAt(i).alpha = if (i == realPosition(item)) 1f else 0.4f
        }
        pageChangeListener?.onPageSelected(realPosition(item))
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = pageCount()

        override fun isViewFromObject(view: View, any: Any): Boolean = view === any

        /**
         * Each page gets a new holder and view. real is captured in the click lambda, so a tap
         * reports the data position no matter which round the page is in.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = holderCreator!!.createHolder()
            val view = holder.createView(context)
            val real = realPosition(position)
            holder.UpdateUI(context, real, datas[real])
            view.setOnClickListener { itemClickListener?.onItemClick(real) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // A page object is its view, since isViewFromObject compares identity, so destroying a
            // page only detaches that view.
            container.removeView(any as View)
        }
    }

    companion object {
        /**
         * With 300 rounds and a start at round 150, the user can turn about 150 rounds either way
         * before reaching an end.
         */
        private const val ROUNDS = 300
    }
}
