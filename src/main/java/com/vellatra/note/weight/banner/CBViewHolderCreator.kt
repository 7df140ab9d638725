/*
 * Makes a fresh holder every time the banner instantiates a page.
 */
package com.vellatra.note.weight.banner

interface CBViewHolderCreator<out H> {
    fun createHolder(): H
}
