/*
 * Lets the user write a new note or edit an existing one, with a title, content that can contain
 * inline images, a notebook, a label flag and a collect mark. onCreate decides the mode from the
 * "isUpdate" extra; in update mode it copies the passed Note into the fields and turns every img
 * tag in the stored content back into a thumbnail. The photo button asks for permissions, opens a
 * picker and stores the returned URI. A loader then resolves that URI to a file path, and the path
 * is inserted into the content as an img tag drawn as an image. The complete button builds a Note
 * from the fields and passes it to NoteInfo to save or update.
 */
package com.vellatra.note.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.vellatra.note.R
import com.vellatra.note.showToast
import com.vellatra.note.adapter.AddNoteAdapter
import com.vellatra.note.db.NameInfo
import com.vellatra.note.db.NoteInfo
import com.vellatra.note.listener.OnItemClickListener
import com.vellatra.note.model.Note
import com.vellatra.note.utils.ImageUtils
import com.vellatra.note.utils.ScreenUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_add.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is its own click listener for every button and its own loader callback for the
 * picked image's cursor.
 */
class AddActivity : AppCompatActivity(), View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Request codes for startActivityForResult and the permission request, plus the loader id;
     * they only need to differ from each other.
     */
    companion object {
        private const val FLAG_RESULT = 963
        private const val IMAGE_RESULT = 753
        private const val IMAGE_LOADER = 741
        private const val RC_STORAGE_AND_CAMERA = 852
    }

    /**
     * Chooses between NoteInfo.updateData and saveData when the note is completed.
     */
    private var isUpdate = false
    private var isCollect = false
    private var noteInfo: NoteInfo? = null
    private var nameInfo: NameInfo? = null
    /**
     * The date fields are null until they are copied from the edited note or set together at save
     * time, so an edited note keeps its original timestamp.
     */
    private var date: String? = null
    private var month: Int? = null
    private var day: Int? = null
    /**
     * Stays 0 for a new note; in update mode it holds the id of the note passed in.
     */
    private var noteId = 0
    private var week: String? = null
    private var year: Int? = null
    /**
     * An empty string means no label, and the label icon shows its normal state; any other value
     * shows the selected icon.
     */
    private var flag = ""
    /**
     * Stays 0 until a book is loaded from the edited note or picked in the popup.
     */
    private var bookId = 0
    /**
     * Built on the first tap of the book field and reused after that.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The latest picked image's URI, read by onCreateLoader.
     */
    private var imageUri: Uri? = null


    @SuppressLint("SimpleDateFormat")
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivAdd_back -> finish()
            R.id.ivAdd_collect -> {
                isCollect = !isCollect
                if (isCollect)
                    ivAdd_collect.setImageResource(R.mipmap.ic_collect_select)
                else
                    ivAdd_collect.setImageResource(R.mipmap.ic_collect_normal)
            }
            R.id.ivAdd_label -> {
                val intent = Intent(this, FlagActivity::class.java)
                intent.putExtra("type", 0)
                startActivityForResult(intent, FLAG_RESULT)
            }
            R.id.ivAdd_photo -> {
                requestGalleryPermissions()
            }
            R.id.tvAdd_complete -> {
                // If the title or content is empty, nothing is saved and the screen stays open.
                if (etAdd_content.text.isNotEmpty() && etAdd_title.text.isNotEmpty()){
                    // The date fields are filled only when they are still null, so all five are
                    // set in the same step from one Calendar instant.
                    if (date == null){
                        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                        val calender = Calendar.getInstance()
                        date = sdf.format(calender.time)
                        year = calender.get(Calendar.YEAR)
                        day = calender.get(Calendar.DAY_OF_MONTH)
                        // Calendar.MONTH counts from zero, so March gives 2 and is stored as 3.
                        month = calender.get(Calendar.MONTH) + 1
                        week = getWeek(calender.get(Calendar.DAY_OF_WEEK))
                    }
                    // For a new note noteId stays 0; on update it and the date fields carry the
                    // values from the note being edited. bookId is stored as a string in the book
                    // id field, and the image tags typed into the content are saved as plain text.
                    val note = Note(noteId, date!!, day!!, year!!, month!!, week!!, etAdd_title.text.toString(),
                        etAdd_content.text.toString(), tvAdd_book.text.toString(), bookId.toString(), flag,
                        if (isCollect) 1 else 0, "", "")
                    if (isUpdate) {
                        noteInfo?.updateData(note)
                        showToast("修改完成")
                    }else {
                        noteInfo?.saveData(note)
                        showToast("保存完成")
                    }
                    // The screen closes after either call, whether it saved or updated.
                    finish()
                }
            }
            R.id.tvAdd_book -> {
                showNoteBook()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)
        // On Lollipop and later the layout draws behind a transparent status bar. On M and later
        // the flags are replaced by fullscreen plus a light status bar, which gives dark status
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        isUpdate = intent.getBooleanExtra("isUpdate", false)
        if (isUpdate){
            val note = intent.getParcelableExtra<Note>("data")
            date = note.date
            day = note.day
            month = note.month
            year = note.year
            noteId = note.id
            week = note.week
            flag = note.flag
            isCollect = note.collect == 1
            // book_id must be numeric text, because parseInt throws on anything else.
            bookId = Integer.parseInt(note.book_id)
            if (isCollect)
                ivAdd_collect.setImageResource(R.mipmap.ic_collect_select)
            else
                ivAdd_collect.setImageResource(R.mipmap.ic_collect_normal)
            if (flag.isNotEmpty())
                ivAdd_label.setImageResource(R.mipmap.ic_label_select)
            else
                ivAdd_label.setImageResource(R.mipmap.ic_label_normal)
            // The content is rebuilt with image spans, so the stored img tags show as thumbnails
            // and are not shown as raw text.
            initContent(note.content)
            etAdd_title.setText(note.title)
            tvAdd_book.text = note.book
        }
        // NoteInfo is created after the mode check; it is only used when the note is completed.
        noteInfo = NoteInfo(this)
        ivAdd_back.setOnClickListener(this)
        tvAdd_complete.setOnClickListener(this)
        tvAdd_book.setOnClickListener(this)
        ivAdd_collect.setOnClickListener(this)
        ivAdd_label.setOnClickListener(this)
        ivAdd_photo.setOnClickListener(this)
    }

    /**
     * EasyPermissions calls this method again once every permission requested under this code has
     * been granted, so the gallery opens without a second tap.
     */
    @AfterPermissionGranted(RC_STORAGE_AND_CAMERA)
    private fun requestGalleryPermissions() {
        val perms =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Only when all three permissions are held does the picker open; otherwise the system
        // dialog is shown with the rationale text.
        if (EasyPermissions.hasPermissions(this, *perms)) callGallery()
        else EasyPermissions.requestPermissions(
            this, "申请个权限", RC_STORAGE_AND_CAMERA, *perms
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun callGallery(){
        // ACTION_GET_CONTENT with an image type lets any picker app answer, and the result comes
        // back under IMAGE_RESULT.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_RESULT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored for both request codes.
        if (data != null){
            when(requestCode){
                IMAGE_RESULT ->{
                    if (resultCode == Activity.RESULT_OK){
                        try {
                            // imageUri must be set before restartLoader, because onCreateLoader reads
                            // it to build the query; each picked image gets a new loader.
                            imageUri = data.data
                            LoaderManager.getInstance(this).restartLoader<Cursor>(IMAGE_LOADER, null, this)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                }
                FLAG_RESULT -> {
                    // The result code is not checked here; the returned flag replaces the current
                    // one and updates the label icon.
                    flag = data.getStringExtra("flag")
                    if (flag.isNotEmpty())
                        ivAdd_label.setImageResource(R.mipmap.ic_label_select)
                    else
                        ivAdd_label.setImageResource(R.mipmap.ic_label_normal)
                    Log.d("Flag", flag)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the loader stops cursor delivery to an activity that is going away.
        LoaderManager.getInstance(this).destroyLoader(IMAGE_LOADER)
    }

    /**
     * Turns imageUri into a query. For a media document, the part of the document id after the
     * colon is the row _ID: "image:42" becomes the selection "_id=42" on the external images
     * table. For a downloads document, the id is parsed as a long and appended to the public
     * downloads URI. A document from any other provider, a content URI, or any other URI is
     * queried directly.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (DocumentsContract.isDocumentUri(this, imageUri)){
            val docId = DocumentsContract.getDocumentId(imageUri)
            if("com.android.providers.media.documents" == imageUri?.authority){
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                return CursorLoader(
                    this,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, null
                )
            }else if("com.android.providers.downloads.documents" == imageUri?.authority){
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    docId.toLong()
                )
                return CursorLoader(this, contentUri, null, null, null, null)
            }
        }else if ("content" == imageUri?.scheme){
            return CursorLoader(this, imageUri!!, null, null, null, null)
        }
        return CursorLoader(this, imageUri!!, null, null, null, null)
    }

    /**
     * Nothing is held from the cursor after onLoadFinished, so there is nothing to release here.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The first row's DATA column holds the file path that is wrapped in the img tag. Without
        // that row, column or path nothing is inserted.
        val columnIndex = data?.getColumnIndex(MediaStore.MediaColumns.DATA) ?: -1
        if (columnIndex < 0 || !data!!.moveToFirst()) return
        val imgPath = data.getString(columnIndex) ?: return
        insertImg(imgPath)
    }

    /**
     * The tag text is what is saved in the content. decodeFile only checks that the path decodes
     * as an image; if it does not, nothing is inserted.
     */
    private fun insertImg(path: String){
        val tagPath = "<img src=\"$path\"/>"
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null){
            insertPhotoToEditText(getImageSpan(path, tagPath))
        }
    }
    /**
     * The image is inserted at the cursor only when the cursor is strictly inside the text. At
     * position 0 or at the end it is appended instead, and a newline always follows so the next
     * text starts on a new line.
     */
    private fun insertPhotoToEditText(spannableString: SpannableString) {
        val index = etAdd_content.selectionStart //获取光标所在位置
        val editText = etAdd_content.editableText
        if (index > 0 && index < editText.length){
            editText.insert(index, spannableString)
        }else{
            editText.append(spannableString)
        }
        editText.append("\n")
        // The edited text is set back into the EditText after the insert and the newline.
        etAdd_content.setText(editText)
    }
    //把图片标签文本包装成显示缩略图的 ImageSpan
    private fun getImageSpan(path: String, tagPath: String): SpannableString {
        val ss = SpannableString(tagPath)
        // The thumbnail is scaled through ImageUtils with the screen width and 360. The span
        // covers the whole tag, so the tag is drawn as the image while the text still holds the
        // tag for saving.
        val drawable = ImageUtils.getSmallBitmap(path, ScreenUtils.getScreenWidth(this), 360)
        ss.setSpan(ImageSpan(this, drawable, ImageSpan.ALIGN_BASELINE), 0, tagPath.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * Each img tag in the stored text is matched non-greedily, so two tags on one line match
     * separately. For example, <img src="/sdcard/a.jpg"/> gives the path /sdcard/a.jpg after the
     * tag parts are removed, and the span covers exactly that tag's range. The thumbnail here uses
     * 480 where new inserts use 360.
     */
    private fun initContent(text: String){
        val p = Pattern.compile("<img src=\".*?\"/>")
        val m: Matcher = p.matcher(text)
        val spannable = SpannableString(text)
        while (m.find()){
            val s = m.group()
            val i = m.start()
            val j = m.end()
            val path = s.replace(Regex("<img src=\"|\"/>"), "").trim()
            val bitmap = ImageUtils.getSmallBitmap(path, ScreenUtils.getScreenWidth(this), 480)
            spannable.setSpan(ImageSpan(this, bitmap), i, j, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        etAdd_content.setText(spannable)
    }

    /**
     * Being focusable and touchable outside means a tap outside the popup dismisses it. The book
     * list is read from NameInfo only once, when the popup is first built.
     */
    private fun initPopupWindow() {
        popupWindow = PopupWindow(this)
        val view = LayoutInflater.from(this).inflate(
            R.layout.layout_popup_add,
            clAdd, false)
        popupWindow?.contentView = view
        popupWindow?.width = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow?.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        val rvNote = view.findViewById<RecyclerView>(R.id.rvLayout_popup)
        rvNote.layoutManager = LinearLayoutManager(this)
        nameInfo = NameInfo(this)
        val books = nameInfo?.books
        rvNote.adapter = AddNoteAdapter(this, books, object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // The tapped book's title is shown in the book field and later saved as the note's
                // book name.
                tvAdd_book.text = books!![position].title
                // The chosen book's id is saved as the note's book id.
                bookId = books[position].id
                popupWindow?.dismiss()
            }

            override fun onItemLongClick(view: View, position: Int) {
            }

        })
    }

    /**
     * The popup is built lazily on the first call and shown below the book field each time.
     */
    private fun showNoteBook() {
        if (popupWindow == null){
            initPopupWindow()
        }
        popupWindow?.showAsDropDown(tvAdd_book)
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to the weekday's name. Any other value gives an empty string.
     */
    private fun getWeek(week: Int): String {
        return when(week){
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
    }

}
