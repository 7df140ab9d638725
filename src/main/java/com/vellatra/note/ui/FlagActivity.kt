/*
 * Lists the flags stored by FlagInfo and lets the user add or remove them, with the intent's type
 * extra choosing the mode. With type 0, a parallel selects list holds one check state per flag;
 * the adapter reads it as checks, and completing returns the checked titles to the caller. Type 2
 * hides the add field and both buttons, so the list can only be viewed and rows removed. Adding or
 * removing a flag changes the database first, then the in-memory list, selects and the adapter,
 * keeping list and selects the same length so their indices line up.
 */
package com.vellatra.note.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import com.vellatra.note.R
import com.vellatra.note.adapter.FlagAdapter
import com.vellatra.note.db.FlagInfo
import com.vellatra.note.listener.OnFlagItemClickListener
import com.vellatra.note.model.Flag
import kotlinx.android.synthetic.main.activity_flag.*

class FlagActivity : AppCompatActivity(),OnClickListener {

    private var type: Int = 0
    private var list: ArrayList<Flag>? = null
    private var flagInfo: FlagInfo? = null
    private var mAdapter: FlagAdapter? = null
    private var selects: ArrayList<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flag)

        // From Lollipop on, the layout draws under a transparent status bar. Marshmallow and up
        // add the light status bar flag for dark icons, while Lollipop uses LAYOUT_STABLE instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            window.statusBarColor = Color.TRANSPARENT
        }

        // The type defaults to 0 when the starting intent carries no type extra.
        type = intent.getIntExtra("type", 0)
        flagInfo = FlagInfo(this)
        list = flagInfo?.flags

        if(type == 2){
            etFlag_new.visibility = View.GONE
            tvFlag_add.visibility = View.GONE
            tvFlag_complete.visibility = View.GONE
        }else{
            if(type == 0){
                // Holds one false per flag, so selects[i] is the check state of list[i].
                selects = ArrayList()
                for(i in list!!.indices){
                    selects?.add(false)
                }
            }
        }


        mAdapter = FlagAdapter(this,list,type,null,object : OnFlagItemClickListener{
            override fun onItemClick(view: View, position: Int?) {
                Log.d("TAG", "onItemClick$position")
            }

            override fun onBoxClick(view: View, position: Int?, isChecked: Boolean) {
                Log.d("TAG", "onBoxClick$position "+isChecked)
                // The box position indexes selects exactly as it indexes list.
                selects!![position!!] = isChecked
            }

            override fun onEditClick(view: View, position: Int?) {
                Log.d("TAG", "onEditClick$position")
            }

            override fun onRemoveClick(view: View, position: Int?) {
                // The row is deleted from the database, then removed at the same index from both
                // lists, so list and selects stay aligned.
                flagInfo?.deleteTable(list!![position!!])
                list?.removeAt(position!!)
                selects?.removeAt(position!!)
                // Every row is bound again, so the rows below report their new positions.
                mAdapter?.notifyDataSetChanged()
            }

        })
        mAdapter?.checks = selects
        rvFlag.layoutManager = LinearLayoutManager(this)
        rvFlag.adapter = mAdapter

        ivFlag_back.setOnClickListener(this)
        tvFlag_add.setOnClickListener(this)
        tvFlag_complete.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivFlag_back ->{
                finish()
            }
            R.id.tvFlag_complete ->{
                //完成
                if(type == 0){
                    val intent = Intent()
                    // Each checked title is prefixed with #, so checking A and C out of A, B, C
                    // gives "#A#C".
                    val sb = StringBuilder()

                    selects!!.run {
                        for(i in this.indices){
                            if(selects!![i]){
                                    sb.append("#")
                                    sb.append(list!![i].title)
                            }
                        }
                    }
                    intent.putExtra("flag", sb.toString())
                    // Only type 0 sets a result; other types finish without one.
                    setResult(Activity.RESULT_OK,intent)
                }
                finish()
            }
            R.id.tvFlag_add ->{
                //添加
                if(etFlag_new.text.length > 0){
                    flagInfo?.saveData(Flag(0,etFlag_new.text.toString()))
                    // The list is read again, so the new flag comes with the id it was saved under
                    // and can be removed; it is appended last.
                    list = flagInfo?.flags
                    mAdapter?.list = list
                    mAdapter?.notifyDataSetChanged()
                    // Type 0 appends a matching false, because the new flag is last in the
                    // reloaded list and selects must keep the same indices.
                    if(type == 0){
                        selects?.add(false)
                    }
                    // Clearing the field readies it for the next flag.
                    etFlag_new.setText("")
                }
            }
        }
    }

}
