package com.meltaza.studymate.domain.model

import java.util.concurrent.TimeUnit

/**
 * The derived properties below are recomputed on every read, never stored.
 */
data class PacePrediction(
    val subjectId: Long,
    val subjectName: String,
    val colorHex: String,
    val pagesRemaining: Int,
    val pagesPerDay: Float
) {
    /** True when the subject has a positive study pace and pages still to finish. */
    val isMoving: Boolean get() = pagesPerDay > 0f && pagesRemaining > 0

    /** Projected days to finish at the current pace, or null when there's no measurable pace. */
    val daysToFinish: Int? get() = if (isMoving) Math.ceil(pagesRemaining / pagesPerDay.toDouble()).toInt() else null

    /** Projected finish date as millis, or null when there's no measurable pace. */
    val finishAtMillis: Long? get() = daysToFinish?.let {
        // This counts from the moment of reading, so the result moves with the clock. 45 pages at
        // 10 per day rounds up to 5 days.
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(it.toLong())
    }
}
