package com.vellatra.note.model

/**
 * One banner of the server's bannerInfoList: the image address and the page it opens.
 */
data class Banner(val pic: String, val urlStr: String)
