package com.meltaza.studymate.domain.model

/**
 * A read-only snapshot of the user's focus statistics.
 *
 * @property today count for the current day.
 * @property thisWeek count for this week.
 * @property lastWeek count for the previous week (for trend comparison).
 * @property worstApp the most distracting app, if any.
 * @property isBlockingEnabled whether blocking is currently active.
 */
data class FocusInsight(
    val today: Int = 0,
    val thisWeek: Int = 0,
    val lastWeek: Int = 0,
    val worstApp: String? = null,
    val isBlockingEnabled: Boolean = false,
) {
    /** Change vs last week; null when both weeks are zero, negative means a decrease. */
    val changeVsLastWeek: Int?
        get() = if (lastWeek == 0 && thisWeek == 0) null else thisWeek - lastWeek

    /**
     * Equal weeks, or both zero (null change), count as not improving; only a strict decrease
     * does.
     */
    val isImproving: Boolean get() = changeVsLastWeek?.let { it < 0 } == true
}
