package com.meltaza.studymate.domain.model

import java.util.concurrent.TimeUnit

/**
 * An upcoming exam the student is preparing for.
 *
 * @property targetGrade desired grade/band (e.g. "A+", "B").
 * @property remainingPages pages still to study before the exam.
 */
data class Exam(
    val id: Long = 0,
    val subjectId: Long,
    val subjectName: String,
    val examTitle: String,
    val examDateMillis: Long,
    val targetGrade: String = "A+",
    val notes: String = "",
    val remainingPages: Int = 0,
) {
    /** Whole days until the exam; 0 if today or past. */
    val daysRemaining: Long
        get() {
            // Integer division truncates, so 1.9 days left gives 1; a past exam date gives a
            // negative diff, which is clamped to 0.
            val diff = examDateMillis - System.currentTimeMillis()
            return (diff / TimeUnit.DAYS.toMillis(1)).coerceAtLeast(0)
        }

    /** Required Pages/Day to cover [remainingPages] before [examDateMillis]. */
    val requiredPagesPerDay: Int
        get() {
            val days = daysRemaining
            // Ceiling division, so 10 pages over 3 days gives (10 + 2) / 3 = 4; zero pages still
            // reports 1.
            return if (days > 0) {
                ((remainingPages + days - 1) / days).toInt().coerceAtLeast(1)
            } else {
                // On or after exam day, everything left is due at once.
                remainingPages
            }
        }
}
