/*
 * Summarizes today's studying against page and minute goals, deriving a clamped page ratio and
 * display strings.
 */
package com.meltaza.studymate.domain.model

data class TodayProgress(
    val pagesStudied: Int = 0,
    val pageGoal: Int = 50,
    val sessionCount: Int = 0,
    val durationMinutes: Int = 0,
    val timeGoalMinutes: Int = 120
) {
    val pageProgressRatio: Float
        get() = if (pageGoal > 0) {
            (pagesStudied.toFloat() / pageGoal).coerceIn(0f, 1f)
        } else 0f

    val pageProgressPercentFormatted: String
        get() = "${(pageProgressRatio * 100).toInt()}% completed"

    val durationFormatted: String
        get() {
            // Splits minutes for display: 125 gives 2h 5m, 120 gives 2h, 45 gives 45m, and zero
            // shows 0m.
            val hours = durationMinutes / 60
            val mins = durationMinutes % 60
            return when {
                hours > 0 && mins > 0 -> "${hours}h ${mins}m"
                hours > 0 -> "${hours}h"
                else -> "${mins}m"
            }
        }
}
