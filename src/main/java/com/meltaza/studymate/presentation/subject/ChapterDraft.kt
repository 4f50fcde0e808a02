/*
 * Holds one chapter row of the subject form, with its page bounds.
 */
package com.meltaza.studymate.presentation.subject

import java.util.UUID

/**
 * Each instance gets a fresh random UUID string as tempId unless one is passed, while id defaults
 * to 0.
 */
data class ChapterDraft(
    val tempId: String = UUID.randomUUID().toString(),
    val id: Long = 0,
    val chapterNumber: Int,
    val title: String,
    val startPage: Int,
    val endPage: Int
)
