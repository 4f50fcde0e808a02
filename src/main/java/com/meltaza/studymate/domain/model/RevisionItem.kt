package com.meltaza.studymate.domain.model

/**
 * Domain model for a scheduled revision.
 *
 * Fields:
 * - chapterId: Chapter being revised
 * - subjectId: Subject of the chapter
 * - intervalDay: Which revision interval (in days)
 * - scheduledDateMillis: When this revision is scheduled (epoch millis)
 * - isCompleted: True when user marks this revision done
 * - completedAtMillis: When user actually marked it complete (can differ from scheduledDate)
 */
data class RevisionItem(
    val id: Long = 0,
    val chapterId: Long,
    val subjectId: Long,
    val chapterTitle: String,
    val subjectName: String,
    val intervalDay: Int,
    val scheduledDateMillis: Long,
    val isCompleted: Boolean = false,
    val completedAtMillis: Long? = null
) {
    /**
     * Computed property: whether this revision is overdue
     * (scheduled date has passed and not completed).
     */
    val isOverdue: Boolean
        get() = !isCompleted && scheduledDateMillis < System.currentTimeMillis()

    /**
     * Computed property: readable label like "Review: Day 7"
     */
    val intervalLabel: String
        get() = "Review: Day $intervalDay"
}
