/*
 * Extension helpers that let fragments and contexts show a short toast and convert between dp and
 * px using the screen density.
 */
package com.vellatra.note

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

/**
 * The fragment's view, which must exist: between onCreateView and onDestroyView.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * Fragment 弹出 toast
 */
fun Fragment.showToast(content: String): Toast {
    val toast = Toast.makeText(activity?.applicationContext, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/**
 * Context 弹出 toast
 */
fun Context.showToast(content: String): Toast {
    val toast = Toast.makeText(this, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/**
 * 根据手机的分辨率将dp的单位转成px(像素)
 */
fun Context.dip2px(dipValue: Float): Float {
    val scale = resources.displayMetrics.density
    // The 0.5 offset stays in the Float result, so with density 2.0 an input of 10 returns 20.5.
    return dipValue * scale + 0.5f
}

/**
 * 根据手机的分辨率将px(像素)的单位转成dp
 */
fun Context.px2dip( pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest dp: with density 3.0, 31 px gives 10.83
    // and returns 10.
    return (pxValue / scale + 0.5f).toInt()
}
