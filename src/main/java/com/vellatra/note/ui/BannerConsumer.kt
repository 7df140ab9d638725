/*
 * Parses the banner-list response string for MainFragment and writes the result straight into the
 * fragment's public fields. When "ret" is "1", it stores the banner records in bigImages and their
 * image URLs in pagerImages, shows or hides the banner frame, and gives the URLs to the fragment's
 * banner widget. Any other "ret" value hides the frame. The fragment's page-change and click
 * handlers then read the lists stored here.
 */
package com.vellatra.note.ui

import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.vellatra.note.R
import com.vellatra.note.model.Banner
import com.vellatra.note.requireView
import com.vellatra.note.weight.banner.CBViewHolderCreator

import io.reactivex.functions.Consumer

import org.json.JSONException
import org.json.JSONObject

internal class BannerConsumer(var fg: MainFragment) : Consumer<String?> {

    @Throws(Exception::class)
    override fun accept(s: String?) {
        try {
            // A malformed body or banner list throws JSONException or JsonParseException, which is
            // caught below and leaves the banner unchanged.
            val jsonObject = JSONObject(s)
            // getString throws JSONException when "ret" is absent, so that case also ends in the
            // catch below.
            val ret = jsonObject.getString("ret")
            if (ret == "1") {
                val gson = Gson()
                fg.bigImages = gson.fromJson<ArrayList<Banner>>(
                    jsonObject.optString(
                        "bannerInfoList"
                    ), object :
                        TypeToken<List<Banner>>() {
                    }.type
                )
                fg.pagerImages = ArrayList<String>()
                // bigImages can come back null from Gson, so it is read through orEmpty;
                // pagerImages keeps the same order, so a page position indexes both lists.
                for (bannerInfo in fg.bigImages.orEmpty()) {
                    fg.pagerImages!!.add(bannerInfo.pic)
                }
                Log.d("TAG", "getBannerImage: " + fg.bigImages?.size)
                Log.d("TAG", "getBannerImage2: " + fg.pagerImages?.size)
                // An empty URL list hides the whole banner frame, and one or more URLs show it.
                if (fg.pagerImages == null || fg.pagerImages!!.isEmpty()) {
                    fg.requireView().findViewById<View>(R.id.flMain_banner).visibility =
                        View.GONE
                } else {
                    fg.requireView().findViewById<View>(R.id.flMain_banner).visibility =
                        View.VISIBLE
                }
                // Each page of the refreshed banner binds through a new NetworkImageHolderView of
                // the fragment.
                fg.banner?.setPages(object : CBViewHolderCreator<MainFragment.NetworkImageHolderView> {
                    override fun createHolder(): MainFragment.NetworkImageHolderView {
                        return fg.NetworkImageHolderView()
                    }
                }, fg.pagerImages)
            } else {
                fg.requireView().findViewById<View>(R.id.flMain_banner).visibility =
                    View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
    }
}
