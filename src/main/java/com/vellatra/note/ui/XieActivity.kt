package com.vellatra.note.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.vellatra.note.R
import com.vellatra.note.SPUtil
import kotlinx.android.synthetic.main.activity_xie.*

/**
 * 用户协议: agreeing ends the first start, so later starts skip this screen.
 */
class XieActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xie)

        tvXie_agree.setOnClickListener {
            SPUtil.put(this, "isFirst_start_app", false)
            finish()
        }
    }
}
