package com.vellatra.note.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebViewClient
import com.vellatra.note.R
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows the page at the intent's url.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // Links open here rather than in a browser.
        wvWeb.webViewClient = WebViewClient()
        wvWeb.loadUrl(intent.getStringExtra("url"))
    }
}
