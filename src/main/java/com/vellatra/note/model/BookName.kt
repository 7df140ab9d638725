package com.vellatra.note.model

/**
 * 笔记本: its title and the number of notes it holds.
 */
data class BookName(val id: Int, val title: String, val num: Int)
