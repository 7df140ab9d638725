/*
 * Lets the user name a new book and stores it as a BookName through NameInfo. The back icon only
 * closes the screen, while the complete button saves the typed text, shows a toast and closes.
 */
package com.vellatra.note.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.vellatra.note.R
import com.vellatra.note.db.NameInfo
import com.vellatra.note.model.BookName
import com.vellatra.note.showToast
import kotlinx.android.synthetic.main.activity_add_book.*

class AddBookActivity : AppCompatActivity() {

    private var nameInfo: NameInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_book)

        nameInfo = NameInfo(this)

        ivAddBook_back.setOnClickListener {
            finish()
        }

        tvAddBook_complete.setOnClickListener {
            // An empty field leaves the screen open and saves nothing.
            if(etAddBook.text.length > 0){
                nameInfo?.saveData(BookName(0,etAddBook.text.toString(), 0))
                showToast("新建笔记本完毕!!")
                finish()
            }
        }
    }
}
