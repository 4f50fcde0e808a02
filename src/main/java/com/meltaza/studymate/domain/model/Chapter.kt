/*
 * Tracks reading through a chapter's inclusive page range, deriving pages read, progress fraction
 * and status from currentPage.
 */
package com.meltaza.studymate.domain.model

data class Chapter(
    val id: Long = 0,
    val subjectId: Long,
    val chapterNumber: Int,
    val title: String,
    val startPage: Int,
    val endPage: Int,
    val isCompleted: Boolean = false,
    /** The last page read; the page before startPage while nothing has been read. */
    val currentPage: Int = startPage - 1,
) {
    /**
     * Inclusive count, at least 1 so progressPercentage never divides by zero; pages 10 to 12 give
     * 3.
     */
    val totalPages: Int get() = (endPage - startPage + 1).coerceAtLeast(1)

    /**
     * Completion overrides currentPage; else startPage 10 and currentPage 11 give 2, clamped to
     * 0..totalPages.
     */
    val pagesRead: Int
        get() = if (isCompleted) totalPages
        else (currentPage - startPage + 1).coerceIn(0, totalPages)

    val progressPercentage: Float
        get() = if (isCompleted) 1f else (pagesRead.toFloat() / totalPages).coerceIn(0f, 1f)

    val progressPercentFormatted: String
        get() = "%.1f%%".format(progressPercentage * 100)

    val status: ChapterStatus
        get() = when {
            isCompleted || progressPercentage >= 1f -> ChapterStatus.COMPLETED
            pagesRead > 0 -> ChapterStatus.IN_PROGRESS
            else -> ChapterStatus.UPCOMING
        }
}
