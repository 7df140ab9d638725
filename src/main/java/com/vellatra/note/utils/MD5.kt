package com.vellatra.note.utils

import java.security.MessageDigest

object MD5 {

    /**
     * The MD5 digest of s in lower-case hex, 32 characters.
     */
    fun stringToMD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
