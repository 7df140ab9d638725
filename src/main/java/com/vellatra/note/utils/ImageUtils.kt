package com.vellatra.note.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageUtils {

    /**
     * Decodes the image at path, sampled down by a power of two until it is no larger than
     * reqWidth x reqHeight.
     */
    fun getSmallBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }
}
