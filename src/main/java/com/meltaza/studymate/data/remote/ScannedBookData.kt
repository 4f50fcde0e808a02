/*
 * Holds a scanned book's title, author, page count and chapters; every field defaults to empty or
 * zero.
 */
package com.meltaza.studymate.data.remote

data class ScannedBookData(
    val bookTitle: String = "",
    val author: String = "",
    val totalPages: Int = 0,
    val chapters: List<ScannedChapter> = emptyList()
)
