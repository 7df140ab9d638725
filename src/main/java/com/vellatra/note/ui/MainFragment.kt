/*
 * Shows the current month's notes in a list with sticky per-day headers, above a looping image
 * banner filled from a network request. onCreateView inflates the layout, finds the banner and
 * creates the disposable container. onActivityCreated then loads the notes, wires the adapter,
 * header decoration and click handlers, sets up the banner with an empty page list and starts the
 * banner request, whose result BannerConsumer writes back into bigImages and pagerImages. onResume
 * restarts banner turning and reloads the notes, and onPause stops the turning. Tapping a note
 * opens it for editing, a long press asks to delete it, and tapping a banner page opens its link.
 */
package com.vellatra.note.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.vellatra.note.R
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.http.HttpRetrofit
import com.vellatra.note.http.HttpService
import com.vellatra.note.model.Banner
import com.vellatra.note.requireView
import com.vellatra.note.model.Note
import com.vellatra.note.stick.NoteAdapter
import com.vellatra.note.stick.RecyclerItemClickListener
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener
import com.vellatra.note.utils.MD5
import com.vellatra.note.weight.banner.CBViewHolderCreator
import com.vellatra.note.weight.banner.ConvenientBanner
import com.vellatra.note.weight.banner.Holder
import com.vellatra.note.weight.banner.OnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.LinkedHashMap

class MainFragment : Fragment(), ViewPager.OnPageChangeListener, OnItemClickListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Shows a one-based page counter over the banner count, so position 0 with three banners reads
     * "1/3"; it returns early once the fragment has no view.
     */
    override fun onPageSelected(position: Int) {
        val index = view?.findViewById<TextView>(R.id.tvWeb_index) ?: return
        index.text = String.format(
            "%s/%s",
            (position + 1), bigImages!!.size
        )
    }

    /**
     * Public so BannerConsumer can replace its pages; stays null until onCreateView runs.
     */
    var banner: ConvenientBanner<String>? = null


    private var list: ArrayList<Note>? = null
    private var adapter: NoteHeadersAdapter? = null
    private var noteInfo: NoteInfo? = null
    /**
     * Overwritten with today's date in onActivityCreated; year and month select which notes
     * getNote returns.
     */
    private var year = 2000
    private var month = 2
    private var day = 1
    /**
     * Image URLs, one per banner page, in the same order as bigImages.
     */
    var pagerImages: MutableList<String>? = null
    /**
     * Full banner records, indexed by page position in onItemClick and onPageSelected.
     */
    var bigImages: ArrayList<Banner>? = null
    /**
     * Holds the banner request subscription so onDestroy can dispose it.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        banner = view.findViewById(R.id.vpWeb)
        mCompositeDisposable = CompositeDisposable()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val calendar = Calendar.getInstance()
        // MONTH is zero-based, hence the plus one.
        year = calendar[Calendar.YEAR]
        day = calendar[Calendar.DAY_OF_MONTH]
        month = calendar[Calendar.MONTH] + 1
        noteInfo = NoteInfo(activity!!)
        // The same query runs again in setNoteData on every resume.
        list = noteInfo!!.getNote(year, month)
        adapter = NoteHeadersAdapter()
        adapter!!.addAll(list)
        val rvMain = requireView().findViewById<RecyclerView>(R.id.rvMain)
        rvMain.adapter = adapter
        rvMain.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The decoration draws headers through the adapter's header methods, and the touch
        // listener needs that same decoration to find which header was tapped.
        val heads: StickyRecyclerHeadersDecoration = StickyRecyclerHeadersDecoration(adapter)
        rvMain.addItemDecoration(heads)
        val touch = StickyRecyclerHeadersTouchListener(
            rvMain, heads
        )
        touch.setOnHeaderClickListener(
            NoOpHeaderClickListener
        )
        rvMain.addOnItemTouchListener(
            touch
        )
        rvMain.addOnItemTouchListener(
            RecyclerItemClickListener(
                activity,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val intent = Intent(activity, AddActivity::class.java)
                        // The tapped note goes to AddActivity as the "data" extra, with isUpdate
                        // true.
                        intent.putExtra("data", adapter!!.items[position])
                        intent.putExtra("isUpdate", true)
                        startActivity(intent)
                    }

                    override fun onLongItemClick(view: View, position: Int) {
                        // The position captured here is the one showDelete later removes from the
                        // adapter.
                        val note = adapter!!.getItem(position)!!
                        showDelete(position, note)
                    }
                })
        )
        // Sticky headers must be recomputed whenever the list content changes
        adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                heads.invalidateHeaders()
            }
        })
        requireView().findViewById<View>(R.id.ivMain_search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        })
        // The banner starts with an empty page list, and BannerConsumer swaps in the fetched URLs
        // later.
        pagerImages = ArrayList()
        banner?.setCurrentitem(0)
        banner?.setCanLoop(true)
        banner
            ?.setPages(object : CBViewHolderCreator<NetworkImageHolderView> {
                override fun createHolder(): NetworkImageHolderView {
                    return NetworkImageHolderView()
                }
            }, pagerImages!!)
            ?.setOffscreenPageLimit(3)
            ?.setPointViewVisible(false)
            ?.setOnItemClickListener(this)
            ?.setOnPageChangeListener(this)
        // Called once per onActivityCreated, after the banner is configured, so BannerConsumer
        // finds a ready widget.
        getBannerImage()
    }

    override fun onPause() {
        super.onPause()
        banner?.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        // Turning starts here and stops in onPause, so the banner advances only while the fragment
        // is resumed.
        banner?.startTurning(5000)
        // Reloading on each resume brings in notes added or edited in AddActivity.
        setNoteData()
    }

    /**
     * Re-queries the month's notes, replaces the adapter contents with them, and then toggles the
     * empty placeholder from the new item count.
     */
    private fun setNoteData() {
        list = noteInfo?.getNote(year, month)
        adapter?.setItems(list)
        val size = adapter!!.items.size
        val frameLayout = requireView().findViewById<FrameLayout>(R.id.flMain_empty)
        // The empty placeholder is only shown when there are no notes
        val visible = if (size > 0) View.GONE else View.VISIBLE
        frameLayout.visibility = visible
    }

    /**
     * On confirm, deletes the note from the database through a new NoteInfo, then removes the row
     * at the long-pressed position from the adapter's list. Cancelling or dismissing the dialog
     * leaves both unchanged.
     */
    private fun showDelete(position: Int, note: Note) {
        val alertDialog = AlertDialog.Builder(activity!!)
        alertDialog.setTitle("删除记录")
        alertDialog.setNegativeButton("取消", null)
        alertDialog.setPositiveButton("确认", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                NoteInfo(activity!!).deleteTable(note)
                adapter?.items?.removeAt(position)
                // This also fires the observer registered in onActivityCreated, so the sticky
                // headers are recomputed after the removal.
                adapter?.notifyDataSetChanged()
            }
        })
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    /**
     * Opens WebActivity with the urlStr of the tapped page's banner, and does nothing before
     * bigImages has been set.
     */
    override fun onItemClick(position: Int) {
        if (bigImages == null) {
            return
        }
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", bigImages!![position].urlStr)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable?.clear()
    }

    /**
     * Caches the row's views once, so binding does not look them up again.
     */
    private class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvContent: TextView = itemView.findViewById(R.id.tvLayout_content)
        internal var tvTitle: TextView = itemView.findViewById(R.id.tvLayout_title)
        internal var ivCollect: ImageView = itemView.findViewById(R.id.ivLayout_collect)
        internal var cb: CheckBox = itemView.findViewById(R.id.cbLayout)
    }

    private class NoteHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDay: TextView = itemView.findViewById(R.id.tvSimple_day)
    }

    /**
     * Binds notes as rows and groups them under headers by day of month. Because getHeaderId
     * returns the note's day, neighbouring notes with the same day share one sticky header.
     */
    private inner class NoteHeadersAdapter : NoteAdapter<NoteViewHolder>(),
        StickyRecyclerHeadersAdapter<NoteHeaderViewHolder> {
        override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
            val note = getItem(position)
            holder.tvTitle.text = note!!.title
            // An empty content string hides the content line, so the row shows only the title.
            if (note.content.length > 0) {
                holder.tvContent.visibility = View.VISIBLE
                holder.tvContent.text = note.content
            } else {
                holder.tvContent.visibility = View.GONE
            }
            // Only a collect value of 1 shows the collect icon; any other value hides it.
            if (note.collect == 1) {
                holder.ivCollect.visibility = View.VISIBLE
            } else {
                holder.ivCollect.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item, parent, false)
            return NoteViewHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindHeaderViewHolder(holder: NoteHeaderViewHolder, position: Int) {
            val item = getItem(position)
            // Day number, then "日-", then the week text, so day 5 gives "5日-" followed by the
            // note's week value.
            holder.tvDay.text = item!!.day.toString() + "日-" + item.week
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): NoteHeaderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_main_header_item, parent, false)
            return NoteHeaderViewHolder(view)
        }

        override fun getHeaderId(position: Int): Long {
            return getItem(position)!!.day.toLong()
        }
    }

    /**
     * Backs one banner page. createView builds a stretched ImageView, and UpdateUI loads the
     * page's URL into it with Glide, using white as both placeholder and error image. A null or
     * empty URL shows plain white instead.
     */
    inner class NetworkImageHolderView : Holder<String?> {
        private var imageView: ImageView? = null
        override fun createView(context: Context): View {
            imageView = ImageView(context)
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            return imageView!!
        }

        override fun UpdateUI(context: Context?, position: Int, data: String?) {
            if (!data.isNullOrEmpty()) {
                // Binding the load to the fragment lets Glide follow the fragment's lifecycle for
                // this request.
                Glide.with(this@MainFragment)
                    .load(data)
                    .apply(
                        RequestOptions.errorOf(R.color.white)
                            .placeholder(R.color.white)
                    )
                    .into(imageView!!)
            } else {
                imageView!!.setImageResource(R.color.white)
            }
        }

    }

    /**
     * Builds the parameters in insertion order: an MD5 sign of the key, added only when non-empty,
     * then the action name. It calls getDatas for "GetMainPageInfo" on a new thread and hands the
     * response string to BannerConsumer on the main thread.
     */
    private fun getBannerImage() {
        val params: MutableMap<String, String> = LinkedHashMap()
        val key = "<API_KEY>"
        val sign: String = MD5.stringToMD5(key)
        if (sign.isNotEmpty()) {
            params["sign"] = sign
        }
        params["action"] = "GetBannerList"

        val httpService: HttpService =
            HttpRetrofit.getStringRetrofit().create(
                HttpService::class.java
            )
        // Adding the subscription to the composite lets onDestroy dispose it.
        mCompositeDisposable?.add(
            httpService
                .getDatas("GetMainPageInfo", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BannerConsumer(this))
        )
    }

}
