package com.meltaza.studymate.domain.model

/**
 * Aggregated lifetime performance statistics.
 *
 * Fields:
 * - totalPagesAllTime: All pages ever completed
 * - totalStudyMinutesAllTime: Sum of all study time (in minutes)
 * - totalSessionsAllTime: Total number of study sessions
 * - mostStudiedSubjectName: Name of the most studied subject ("-" when unknown)
 * - mostProductiveDayName: Name of the most productive day ("-" when unknown)
 * - longestStreakDays: Longest consecutive-day study streak achieved
 * - maxPagesInSingleDay: Maximum pages studied in any single day
 * - averagePagesPerDay: Average pages per day
 */
data class PerformanceStats(
    val totalPagesAllTime: Int = 0,
    val totalStudyMinutesAllTime: Int = 0,
    val totalSessionsAllTime: Int = 0,
    val mostStudiedSubjectName: String = "-",
    val mostProductiveDayName: String = "-",
    val longestStreakDays: Int = 0,
    val maxPagesInSingleDay: Int = 0,
    val averagePagesPerDay: Float = 0f
) {
    /**
     * Computed: total study time formatted as "Xh Ym", or "Ym" when under an hour.
     */
    val totalStudyTimeFormatted: String
        get() {
            // Integer division and remainder split the total, e.g. 135 minutes gives hours=2 and
            // minutes=15, so "2h 15m".
            val hours = totalStudyMinutesAllTime / 60
            val minutes = totalStudyMinutesAllTime % 60
            // Under an hour hours is 0, so 45 minutes gives "45m"; a negative total also takes the
            // minutes-only form.
            return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
        }

    /**
     * Computed: average pages per day as formatted string.
     */
    val averagePagesFormatted: String
        get() = "%.1f".format(averagePagesPerDay)
}
