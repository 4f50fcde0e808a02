/*
 * Holds one chapter's number, title and page range; both page fields default to 1.
 */
package com.meltaza.studymate.data.remote

data class ScannedChapter(
    val chapterNumber: Int = 0,
    val title: String = "",
    val startPage: Int = 1,
    val endPage: Int = 1
)
