/*
 * These Robolectric tests cover writing, editing, deleting and listing notes through AddActivity
 * and the notes tab, and check the rows stored by NoteInfo. GalleryProvider answers queries for
 * the content authority gallery, so a picked image resolves to a file path, or to nothing when the
 * URI has no path. The helpers open AddActivity from the add tab and fill and submit it. Most
 * tests end by comparing stored notes, or the adapter's items and sticky headers, with the
 * expected values.
 */
package com.vellatra.note

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.LoaderManager
import android.support.v7.widget.RecyclerView
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.vellatra.note.db.NameInfo
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.model.BookName
import com.vellatra.note.model.Note
import com.vellatra.note.stick.NoteAdapter
import com.vellatra.note.ui.AddActivity
import com.vellatra.note.ui.FlagActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** The gallery's part: a picked image is a row whose DATA column holds the file's path. */
class GalleryProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns one DATA row holding the URI's path parameter, or no rows when that parameter is
     * missing.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { uri.getQueryParameter("path")?.let { addRow(arrayOf(it)) } }
    override fun getType(uri: Uri) = "image/png"
    /**
     * Writes are not supported: an insert returns null, and deletes and updates change 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class NoteTest : AppTest() {

    /**
     * Typed shorthand for findViewById, so call sites name only the view type.
     */
    private fun <V : View> Activity.view(id: Int): V = findViewById(id)

    /**
     * Reads titles from the adapter's items, which are in data order even before any row is laid
     * out.
     */
    private fun titles(rv: RecyclerView) = (rv.adapter as NoteAdapter<*>).items.map { it.title }

    /**
     * The add tab starts an intent for AddActivity, and that activity is brought up from the
     * intent.
     */
    private fun newNote(main: MainActivity): AddActivity {
        click(main.view(R.id.lyMain_add))
        return follow(shadowOf(main).nextStartedActivity)
    }

    /**
     * Fills in the title and content and then taps complete.
     */
    private fun write(add: AddActivity, title: String, content: String) {
        add.view<EditText>(R.id.etAdd_title).setText(title)
        add.view<EditText>(R.id.etAdd_content).setText(content)
        click(add.view(R.id.tvAdd_complete))
    }

    @Test
    fun newNoteIsSavedAndShownUnderItsDay() {
        val controller = launch()
        val add = newNote(controller.get())
        // A note that is missing either its title or its content is not saved, and the screen
        // stays open.
        write(add, "周会", "")
        assertFalse(add.isFinishing)
        write(add, "", "讨论计划")
        assertFalse(add.isFinishing)
        assertTrue(NoteInfo(context).notes.isEmpty())

        write(add, "周会", "讨论计划")
        // With both fields filled in, the note is saved, a toast confirms it and the screen
        // closes.
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        val note = NoteInfo(context).notes.single()
        // Calendar's DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the seven day
        // characters starting with Sunday's.
        val week = "星期" + "日一二三四五六"[now[Calendar.DAY_OF_WEEK] - 1]
        // Calendar months start at 0, so one is added to match the stored month.
        assertEquals(listOf(now[Calendar.YEAR], now[Calendar.MONTH] + 1, now[Calendar.DAY_OF_MONTH]), listOf(note.year, note.month, note.day))
        assertEquals(week, note.week)
        // The date text is the year, then the zero-padded month and day, then a two-digit time.
        assertTrue(note.date.matches(Regex("%d年%02d月%02d日 \\d\\d:\\d\\d:\\d\\d".format(note.year, note.month, note.day))))

        // The list is checked after a pause and resume of the main activity.
        controller.pause().resume()
        val rv = controller.get().view<RecyclerView>(R.id.rvMain)
        assertEquals(listOf("周会"), titles(rv))
        assertTrue(waitFor { rv.childCount == 1 })
        assertEquals("周会", rv.getChildAt(0).findViewById<TextView>(R.id.tvLayout_title).text.toString())
        // The sticky header for the first row reads the note's day and then its weekday.
        val header = (rv.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration).getHeaderView(rv, 0)
        assertEquals("${note.day}日-$week", (header as TextView).text.toString())
    }

    @Test
    fun optionsSaveCollectNotebookAndTags() {
        // The saved notebook is read back for its id, which the note must store as book_id.
        NameInfo(context).saveData(BookName(0, "旅行", 0))
        val book = NameInfo(context).books.single()
        val add = newNote(launch().get())
        val star = add.view<ImageView>(R.id.ivAdd_collect)
        click(star)
        // One tap on the star selects it.
        assertEquals(R.mipmap.ic_collect_select, shadowOf(star.drawable).createdFromResId)

        click(add.view(R.id.tvAdd_book))
        val popup = shadowOf(context).latestPopupWindow
        val books = popup.contentView.findViewById<RecyclerView>(R.id.rvLayout_popup)
        // The popup's list is measured and laid out by hand at 480 px, so it has a first row to
        // tap.
        books.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0)
        books.layout(0, 0, 480, books.measuredHeight)
        click(books.getChildAt(0))
        assertEquals("旅行", add.view<TextView>(R.id.tvAdd_book).text.toString())
        // Choosing a notebook closes the popup and shows the notebook's name.
        assertFalse(popup.isShowing)

        click(add.view(R.id.ivAdd_label))
        val tags = shadowOf(add).nextStartedActivityForResult
        assertEquals(FlagActivity::class.java.name, tags.intent.component!!.className)
        // Tags open FlagActivity for a result with type 0, and a returned flag of #a#b marks the
        // tag icon as selected.
        assertEquals(0, tags.intent.getIntExtra("type", -1))
        shadowOf(add).receiveResult(tags.intent, Activity.RESULT_OK, Intent().putExtra("flag", "#a#b"))
        assertEquals(R.mipmap.ic_label_select, shadowOf(add.view<ImageView>(R.id.ivAdd_label).drawable).createdFromResId)

        write(add, "出发", "带护照")
        val note = NoteInfo(context).notes.single()
        // A starred note stores collect as 1.
        assertEquals(listOf("旅行", book.id.toString(), "#a#b", "1"), listOf(note.book, note.book_id, note.flag, note.collect.toString()))

        val again = newNote(launch().get())
        // Two taps toggle the star back off, so this note is stored with collect 0; it is found by
        // its content.
        click(again.view(R.id.ivAdd_collect))
        click(again.view(R.id.ivAdd_collect))
        assertEquals(R.mipmap.ic_collect_normal, shadowOf(again.view<ImageView>(R.id.ivAdd_collect).drawable).createdFromResId)
        write(again, "回程", "机场")
        assertEquals(0, NoteInfo(context).getNoteContent("机场").single().collect)
    }

    @Test
    fun pictureFromTheGalleryGoesIntoTheContentAsAThumbnail() {
        // A PNG copied to a temporary file gives the picker a path that decodes.
        val picture = File.createTempFile("picked", ".png").apply { deleteOnExit(); File("stubs/banner/data/banner1.png").copyTo(this, true) }
        // Registers GalleryProvider under the authority gallery, which the content URIs below use.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "gallery")
        val add = newNote(launch().get())
        click(add.view(R.id.ivAdd_photo))
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Tapping the photo control first asks for the storage and camera permissions.
        assertEquals(perms.toList(), shadowOf(add).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(context).grantPermissions(*perms)
        // IntArray(3) is three zeros, and each zero equals PERMISSION_GRANTED, so AddActivity goes
        // on to start the picker.
        add.onRequestPermissionsResult(shadowOf(add).lastRequestedPermission.requestCode, perms, IntArray(3))
        val pick = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        // The file path travels as a query parameter, which GalleryProvider returns in the DATA
        // column.
        val uri = Uri.parse("content://gallery/image/1?path=" + Uri.encode(picture.path))
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        val content = add.view<EditText>(R.id.etAdd_content)
        assertTrue(waitFor { content.text.contains("<img") })
        // The picked image goes into the content as an img tag holding the path, followed by a
        // newline, and one ImageSpan shows it.
        assertEquals("<img src=\"${picture.path}\"/>\n", content.text.toString())
        assertEquals(1, content.text.getSpans(0, content.length(), ImageSpan::class.java).size)
        // Image 2 has no path, so its query returns no row; the loaders are awaited, and the check
        // further down shows that nothing was added.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/image/2")))
        assertTrue(waitFor { !LoaderManager.getInstance(add).hasRunningLoaders() })
        val second = File.createTempFile("second", ".png").apply { deleteOnExit(); picture.copyTo(this, true) }
        // A second good pick is appended after the first, in the order the images were picked.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/image/3?path=" + Uri.encode(second.path))))
        assertTrue(waitFor { content.text.contains(second.path) })
        assertEquals("<img src=\"${picture.path}\"/>\n<img src=\"${second.path}\"/>\n", content.text.toString())

        write(add, "照片", content.text.toString())
        // Reopening the saved note for update shows both img tags again as ImageSpans.
        val edit = follow<AddActivity>(Intent(context, AddActivity::class.java)
            .putExtra("isUpdate", true).putExtra("data", NoteInfo(context).notes.single()))
        val reopened = edit.view<EditText>(R.id.etAdd_content).text
        assertEquals(2, reopened.getSpans(0, reopened.length, ImageSpan::class.java).size)
    }

    @Test
    fun tappedNoteIsEditedInPlace() {
        saveNote("旧标题", "旧内容")
        val saved = NoteInfo(context).notes.single()
        val main = launch().get()
        val rv = main.view<RecyclerView>(R.id.rvMain)
        // Tapping the row starts an intent whose data extra equals the stored note.
        touch(rv, rv.getChildAt(0))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(saved, intent.getParcelableExtra<Note>("data"))

        val edit = follow<AddActivity>(intent)
        assertEquals("旧标题", edit.view<EditText>(R.id.etAdd_title).text.toString())
        assertEquals("旧内容", edit.view<EditText>(R.id.etAdd_content).text.toString())
        write(edit, "新标题", "新内容")
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast())
        // The update changes only title and content and keeps every other field; equality with a
        // one-item list also shows that no second note was added.
        assertEquals(listOf(saved.copy(title = "新标题", content = "新内容")), NoteInfo(context).notes)
    }

    @Test
    fun longPressDeletesOnlyWhenConfirmed() {
        saveNote("留下")
        val main = launch().get()
        val rv = main.view<RecyclerView>(R.id.rvMain)
        // A long press shows a 删除记录 dialog, and its negative button leaves the note in place.
        touch(rv, rv.getChildAt(0), long = true)
        val keep = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("删除记录", shadowOf(keep).title)
        click(keep.getButton(AlertDialog.BUTTON_NEGATIVE))
        assertEquals(1, NoteInfo(context).notes.size)

        touch(rv, rv.getChildAt(0), long = true)
        val delete = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("确认", delete.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // Confirming deletes the row from the database and also empties the adapter.
        click(delete.getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(NoteInfo(context).notes.isEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun notesTabShowsThisMonthNewestFirstByDay() {
        val main = launch()
        // With no notes, the empty view shows.
        assertEquals(View.VISIBLE, main.get().view<View>(R.id.flMain_empty).visibility)

        // A note from last month, which in January means December of the previous year, must be
        // left out of this month's list.
        saveNote("上月", day = 2, month = if (now[Calendar.MONTH] == 0) 12 else now[Calendar.MONTH],
            year = if (now[Calendar.MONTH] == 0) now[Calendar.YEAR] - 1 else now[Calendar.YEAR])
        // Two notes on day 1, at 8 and 20 o'clock, and one on day 2; newest first gives day 2,
        // then day 1 evening, then day 1 morning.
        saveNote("一日早", day = 1, hour = 8)
        saveNote("二日", day = 2)
        saveNote("一日晚", day = 1, hour = 20)
        main.pause().resume()
        val rv = main.get().view<RecyclerView>(R.id.rvMain)
        assertEquals(View.GONE, main.get().view<View>(R.id.flMain_empty).visibility)
        assertEquals(listOf("二日", "一日晚", "一日早"), titles(rv))
        val headers = rv.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        assertEquals(listOf("2日-星期一", "1日-星期一", "1日-星期一"), (0..2).map { (headers.getHeaderView(rv, it) as TextView).text.toString() })
        // Rows 1 and 2 share the day-1 header, so the decoration returns the same view object for
        // both.
        assertTrue(headers.getHeaderView(rv, 1) === headers.getHeaderView(rv, 2))
    }
}
