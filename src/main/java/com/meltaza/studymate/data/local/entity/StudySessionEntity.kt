/*
 * Records one reading session for a subject, and optionally a chapter: page range, pages read,
 * minutes spent, session date and a note.
 */
package com.meltaza.studymate.data.local.entity

data class StudySessionEntity(
    val id: Long = 0L,
    val subjectId: Long,
    val chapterId: Long? = null,      // null when no chapter is set
    val startPage: Int,
    val endPage: Int,
    val pagesRead: Int,
    val durationMinutes: Int,
    val dateMillis: Long = System.currentTimeMillis(),
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
