/*
 * Records one reading session with its subject, book, optional chapter, page range and minutes,
 * and formats the duration as hours and minutes for display.
 */
package com.meltaza.studymate.domain.model

data class StudySession(
    val id: Long = 0,
    val subjectId: Long,
    val subjectName: String = "",
    val subjectColorHex: String = "#10B981",
    val bookTitle: String = "",
    val chapterId: Long? = null,
    val chapterNumber: Int? = null,
    val chapterTitle: String? = null,
    val startPage: Int,
    val endPage: Int,
    val pagesRead: Int = (endPage - startPage + 1).coerceAtLeast(0),
    val durationMinutes: Int,
    val dateMillis: Long = System.currentTimeMillis(),
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
) {
    val durationFormatted: String
        get() {
            val hours = durationMinutes / 60
            val minutes = durationMinutes % 60
            // 90 minutes gives "1h 30m", 120 gives "2h" and 45 gives "45m".
            return when {
                hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
                hours > 0 -> "${hours}h"
                else -> "${minutes}m"
            }
        }
}
