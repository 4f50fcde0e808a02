/*
 * Bundles the stats view's data into one immutable state value and provides a helper that rounds a
 * timestamp down to local midnight. Every field has a default, so a no-argument instance means
 * "still loading, nothing to show yet", with today's date selected.
 */
package com.meltaza.studymate.presentation.stats

import com.meltaza.studymate.domain.model.DayStudyData
import com.meltaza.studymate.domain.model.FocusInsight
import com.meltaza.studymate.domain.model.GamificationProfile
import com.meltaza.studymate.domain.model.HeatmapDay
import com.meltaza.studymate.domain.model.PacePrediction
import com.meltaza.studymate.domain.model.PerformanceStats
import com.meltaza.studymate.domain.model.RetentionStat
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.StudyChallenge
import com.meltaza.studymate.domain.model.StudyMetricType
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.SubjectDistribution
import com.meltaza.studymate.domain.model.TimeOfDayInsight

/**
 * The default for selectedCalendarDate is evaluated anew for each construction, so instances built
 * on either side of midnight get different days.
 */
data class StatsUiState(
    val selectedMetric: StudyMetricType = StudyMetricType.PAGES,
    val streakInfo: StreakInfo = StreakInfo(),
    val weeklyData: List<DayStudyData> = emptyList(),
    val distributions: List<SubjectDistribution> = emptyList(),
    val heatmapData: List<HeatmapDay> = emptyList(),
    val performance: PerformanceStats = PerformanceStats(),
    val gamification: GamificationProfile = GamificationProfile(),
    val challenges: List<StudyChallenge> = emptyList(),
    val isBadgesDialogOpen: Boolean = false,
    val selectedCalendarDate: Long = startOfDay(System.currentTimeMillis()),
    val selectedDaySessions: List<StudySession> = emptyList(),
    val selectedDayPages: Int = 0,
    val selectedDayMinutes: Int = 0,
    val focusInsight: FocusInsight = FocusInsight(),
    val retentionStats: List<RetentionStat> = emptyList(),
    val pacePredictions: List<PacePrediction> = emptyList(),
    val timeOfDay: TimeOfDayInsight = TimeOfDayInsight(),
    val isLoading: Boolean = true
)

/** Local midnight of the day that contains [millis]. */
fun startOfDay(millis: Long): Long = java.util.Calendar.getInstance().run {
    /**
     * Uses the default time zone, so a time such as 14:30:15.250 becomes 00:00:00.000 of that same
     * local date.
     */
    timeInMillis = millis
    set(java.util.Calendar.HOUR_OF_DAY, 0)
    set(java.util.Calendar.MINUTE, 0)
    set(java.util.Calendar.SECOND, 0)
    set(java.util.Calendar.MILLISECOND, 0)
    /**
     * Reading timeInMillis after the setters makes Calendar recompute the instant, and that value
     * is what run returns.
     */
    timeInMillis
}
