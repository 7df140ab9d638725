/*
 * Runs a note search screen: the user types into a search field, and pressing the keyboard's
 * search or go key hides the keyboard and passes the text to changedText. changedText looks for a
 * date built from year, month and day markers, or else a plain number or text, and picks one
 * NoteInfo query. It hands the returned list to the CollectAdapter shown in the RecyclerView.
 * NoteInfo, the adapter and the list are all set up in onCreate before any search can run, and the
 * back icon just finishes the activity.
 */
package com.vellatra.note.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.vellatra.note.R
import com.vellatra.note.adapter.CollectAdapter
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.model.Note
import kotlinx.android.synthetic.main.activity_search.*
import java.util.regex.Pattern

class SearchActivity : AppCompatActivity() {
    private var adapter: CollectAdapter? = null
    private var noteInfo: NoteInfo? = null
    private var list: ArrayList<Note>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // On API 21 and 22 the layout draws under a transparent status bar. From API 23 the
        // light-status-bar flag is added so the bar's icons turn dark. Older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP until Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }

        noteInfo = NoteInfo(this)
        rvSearch.layoutManager = LinearLayoutManager(this)
        list = ArrayList<Note>()
        // This list is only the empty starting list. Each search assigns a new list to this.list,
        // so results are handed to the adapter and shown.
        adapter = CollectAdapter(this, list, false)
        rvSearch.adapter = adapter

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
                // Only the search and go actions are consumed by returning true; other actions
                // fall through to default handling. Empty text still hides the keyboard but runs
                // no query.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_GO) {
                    val inputManager = view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
                    }
                    val charsequence = etSearch.text
                    if (charsequence.isNotEmpty()) {
                        changedText(charsequence)
                    }
                    return true
                }
                return false
            }

        })

        ivSearch_Back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

    }

    /**
     * Builds two forms of any date it finds. datestring pads single-digit months and days with a
     * leading zero, while datenumberstr keeps the digits as typed so it can be matched against the
     * input. For 2019年3月5日 they become 2019年03月05日 and 2019年3月5日.
     */
    private fun changedText(s: Editable) {
        val sb = s.toString()

        val splitList: List<String>

        val subList: List<String>
        var datestring = ""
        var datenumberstr = ""

        //年、月、日的位置
        val markN = sb.lastIndexOf("年")
        val markM = sb.lastIndexOf("月")
        val markR = sb.lastIndexOf("日")

        // The year counts only when the four characters right before the last 年 are all digits.
        if (markN != -1 && markN >= 4) {//判断年之前是否有4个字符
            val s1 = sb.substring(markN - 4, markN)
            if (isNumeric(s1)) {
                datestring += s1 + "年"
                datenumberstr += s1 + "年"
            }
        }

        if (markM != -1) {
            // A month takes the two characters before the last 月 when both are digits, otherwise
            // only the one before it. In 2019年3月 the pair is 年3, so the single 3 is used.
            if (markM >= 2) {
                val s1 = sb.substring(markM - 2, markM)
                if (isNumeric(s1)) {
                    datestring += s1 + "月"
                    datenumberstr += s1 + "月"
                } else {
                    var s1 = sb.substring(markM - 1, markM)
                    if (isNumeric(s1)) {
                        val month = s1.toInt()
                        datestring += twoDigits(month) + "月"
                        datenumberstr += month.toString() + "月"
                    }
                }
            } else if (markM >= 1) {
                val s1 = sb.substring(markM - 1, markM)
                if (isNumeric(s1)) {
                    val month = s1.toInt()
                    datestring += twoDigits(month) + "月"
                    datenumberstr += month.toString() + "月"
                }
            }
        }

        // Days follow the same two-then-one-character rule as months.
        if (markR != -1) {
            if (markR >= 2) {
                val s1 = sb.substring(markR - 2, markR)
                if (isNumeric(s1)) {
                    datestring += s1 + "日"
                    datenumberstr += s1 + "日"
                } else {
                    var s1 = sb.substring(markR - 1, markR)
                    if (isNumeric(s1)) {
                        val day = s1.toInt()
                        datestring += twoDigits(day) + "日"
                        datenumberstr += day.toString() + "日"
                    }
                }
            } else if (markR >= 1) {
                val s1 = sb.substring(markR - 1, markR)
                if (isNumeric(s1)) {
                    val day = s1.toInt()
                    datestring += twoDigits(day) + "日"
                    datenumberstr += day.toString() + "日"
                }
            }
        }

        // A date is used once at least one part was found, and the input is split on the typed
        // date text. 2019年 alone leaves only empty pieces, which dropLastWhile removes, so a
        // date-only query runs. 2019年3月5日 会议 leaves an empty piece and 会议, and each is queried
        // with the date after spaces are stripped. Each pass reassigns this.list, so the last
        // piece decides the result.
        if (datestring.length >= 2) {
            splitList = sb.split(datenumberstr.toRegex())
            subList = splitList.dropLastWhile { it.isEmpty() }
            if (subList.isEmpty()) {
                this.list = noteInfo?.getNoteDate(datestring)
            } else {
                for (d in subList) {
                    val s1 = d.replace(" ", "")
                    this.list = noteInfo?.getNote(datestring, s1)
                }
            }
        } else if (isNumeric(sb)) {
            if (sb.toBigInteger() > 2010.toBigInteger()) {
                //NoteDate
                this.list = noteInfo?.getNoteDate(sb)
            } else {
                //NoteContent
                this.list = noteInfo?.getNoteContent(sb)
            }
        } else {
            //NoteContent
            this.list = noteInfo?.getNoteContent(sb)
        }

        // The adapter's list is replaced and a full refresh is requested.
        adapter?.list = this.list!!
        adapter?.notifyDataSetChanged()

    }

    /**
     * Matches only when every character in the string is an ASCII digit.
     */
    private fun isNumeric(str: String): Boolean {
        val pattern = Pattern.compile("[0-9]*")
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }

    /**
     * Prefixes a zero to values up to 10, so 3 becomes 03. Larger values such as 12 are returned
     * as they are.
     */
    private fun twoDigits(i: Int): String {
        return if (i > 10) {
            "" + i
        } else {
            "0" + i
        }

    }
}
