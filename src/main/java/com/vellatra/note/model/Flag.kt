package com.vellatra.note.model

/**
 * 标签
 */
data class Flag(val id: Int, val title: String)
