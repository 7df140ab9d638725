/*
 * Hosts four tab fragments in the flMain container and switches among them when the bottom bar
 * entries are clicked, while a fifth entry opens AddActivity. onCreate builds the fragments array
 * and adds only the first fragment. After that, changeView hides the visible fragment and adds or
 * shows the chosen one. lastSelectedPosition records which array index is on screen, so the array
 * order must match the indices passed by the tab handlers. The back key needs two presses within
 * two seconds to finish, and XieActivity opens when the stored first-start flag is true.
 */
package com.vellatra.note

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import com.vellatra.note.ui.AddActivity
import com.vellatra.note.ui.BookFragment
import com.vellatra.note.ui.CollectFragment
import com.vellatra.note.ui.MainFragment
import com.vellatra.note.ui.MyFragment
import com.vellatra.note.ui.XieActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener{

    private var mainFragment : MainFragment? = MainFragment()
    private var bookFragment : BookFragment?= BookFragment()
    private var collectFragment : CollectFragment?= CollectFragment()
    private var myFragment : MyFragment?= MyFragment()

    // Starts at 0 because onCreate adds only fragments[0], so index 0 is the one on screen.
    private var lastSelectedPosition: Int = 0  //界面切换

    // Assigned in onCreate; index 0 is main, 1 book, 2 collect and 3 my, matching the numbers the
    // tab handlers pass to changeView.
    private lateinit var fragments: Array<Fragment>

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lyMain -> main()
            R.id.lyList -> book()
            R.id.lyCollect -> collect()
            R.id.lyMain_add -> startActivity(Intent(this, AddActivity::class.java))
            R.id.lyMain_my -> my()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments' saved state is not restored: a recreated activity starts on the first tab
        // with the new fragments below, so no restored copy lies under them.
        super.onCreate(null)
        setContentView(R.layout.activity_main)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            window.statusBarColor = Color.TRANSPARENT
        }

        fragments = arrayOf(mainFragment!!,bookFragment!!,collectFragment!!,myFragment!!)

        supportFragmentManager.beginTransaction().add(R.id.flMain, mainFragment!!).commit()

        lyMain.setOnClickListener(this)
        lyList.setOnClickListener(this)
        lyCollect.setOnClickListener(this)
        lyMain_add.setOnClickListener(this)
        lyMain_my.setOnClickListener(this)

        // With no stored value the default true is used, so XieActivity opens over this activity.
        val isFirstStartApp = SPUtil.get(this, "isFirst_start_app", true) as Boolean

        if(isFirstStartApp){
            startActivity(Intent(this, XieActivity::class.java))
        }
    }

    private fun  main() {
        changeView(0)
        // defaultView resets all four icons, so it must run before the selected icon is set;
        // swapping the two calls would clear the highlight.
        defaultView()
        ivMain.setImageResource(R.mipmap.ic_note_select)
    }

    private fun book() {
        changeView(1)
        defaultView()
        ivList.setImageResource(R.mipmap.ic_book_select)
    }

    private fun  collect() {
        changeView(2)
        defaultView()
        ivCollect.setImageResource(R.mipmap.ic_favorite_select)
    }

    private fun my() {
        changeView(3)
        defaultView()
        ivMain_my.setImageResource(R.mipmap.ic_my_select)
    }

    private fun defaultView(){
        ivMain.setImageResource(R.mipmap.ic_note_normal)
        ivMain_my.setImageResource(R.mipmap.ic_my_normal)
        ivCollect.setImageResource(R.mipmap.ic_favorite_normal)
        ivList.setImageResource(R.mipmap.ic_book_normal)
    }

    private fun changeView(position:Int) {

        // Tapping the tab already shown starts no transaction and only rewrites the same index.
        if (lastSelectedPosition != position) {
            val ft = supportFragmentManager.beginTransaction()

            ft.hide(fragments[lastSelectedPosition])
            // A fragment is added on its first visit only, and later visits show the hidden
            // instance, so each tab keeps its fragment and view between switches.
            if (!fragments[position].isAdded) {
                ft.add(R.id.flMain, fragments[position])
            } else {
                ft.show(fragments[position])
            }
            // Each switch is recorded as a back stack entry.
            ft.addToBackStack(null)
            ft.commit()
        }

        lastSelectedPosition = position
    }

    private var exitTime: Long = 0


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // exitTime starts at 0, so the first press always shows the toast. If that press
            // happens at 10000 ms, a second press at 11500 ms is within 2000 ms and finishes the
            // activity, while one at 12500 ms shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }

            // The back key is consumed in both branches, so super.onKeyDown only sees other keys.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
