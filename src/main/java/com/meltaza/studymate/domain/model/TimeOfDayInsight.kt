package com.meltaza.studymate.domain.model

/**
 * Most productive time of day, compared by hourly page output.
 */
data class TimeOfDayInsight(
    val hours: List<HourlyPerformance> = emptyList()
) {
    /** The single most productive hour of day, or null before any pages exist. */
    val best: HourlyPerformance?
        get() = hours
            .filter { it.pages > 0 }
            .maxByOrNull { it.pages }

    /** True once enough sessions exist for a meaningful comparison. */
    val hasEnoughData: Boolean
        get() = hours.sumOf { it.sessions } >= MIN_SESSIONS

    companion object {
        /**
         * Counted over all hours combined; best is computed regardless, so it can be set before
         * this threshold is reached.
         */
        const val MIN_SESSIONS = 8
    }
}
