package com.meltaza.studymate.domain.model

/**
 * Per-hour-of-day study aggregate.
 */
data class HourlyPerformance(
    val hour: Int,        // 0-23
    val pages: Int,
    val sessions: Int
) {
    /** Human-readable hour label, e.g. "8 AM", "12 PM", "10 PM". */
    fun getLabel(): String = when {
        // Midnight reads "12 AM", not "0 AM", and noon reads "12 PM"; hour 15 gives "3 PM".
        hour == 0 -> "12 AM"
        hour < 12 -> "$hour AM"
        hour == 12 -> "12 PM"
        else -> "${hour - 12} PM"
    }
}
