/*
 * Holds one book-backed subject and derives reading progress from its page range, counting pages
 * from startPage through totalPages inclusive.
 */
package com.meltaza.studymate.domain.model

data class Subject(
    val id: Long = 0,
    val name: String,
    val bookTitle: String,
    val author: String = "",
    val colorHex: String = "#10B981",
    val iconName: String = "Book",
    val startPage: Int = 1,
    val totalPages: Int,
    val currentPage: Int = 1,
    val isCompleted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    val progressPercentage: Float
        get() = if (totalPages > 0) {
            // Example: startPage 10, totalPages 109 and currentPage 59 give 100 and 50 pages, so
            // progress is 0.5; a currentPage below startPage clamps to 0.
            val effectiveTotalPages = totalPages - startPage + 1
            val effectiveCurrentPage = currentPage - startPage + 1
            (effectiveCurrentPage.coerceAtLeast(0).toFloat() / effectiveTotalPages.coerceAtLeast(1))
                .coerceIn(0f, 1f)
        } else 0f

    val progressPercentFormatted: String
        get() = "%.1f%%".format(progressPercentage * 100)

    val pagesRemaining: Int
        get() = (totalPages - currentPage).coerceAtLeast(0)
}
