/*
 * Reduces study sessions to one PerformanceStats: totals, the subject with most pages, the best
 * calendar date and weekday, and a per-date average. Each grouping sums pagesRead, while the
 * longest streak is copied from the given StreakInfo.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.domain.model.PerformanceStats
import com.meltaza.studymate.domain.model.StreakInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Computes aggregate performance metrics from raw session and subject data.
 */
internal fun computePerformanceStats(
    sessions: List<StudySessionEntity>,
    subjects: List<SubjectEntity>,
    streakInfo: StreakInfo,
): PerformanceStats {
    // Empty input returns the default PerformanceStats, so every grouping below has at least one
    // entry.
    if (sessions.isEmpty()) return PerformanceStats()

    val totalPagesRead = sessions.sumOf { it.pagesRead }
    val totalMinutes = sessions.sumOf { it.durationMinutes }
    val totalSessions = sessions.size

    val pagesBySubject = sessions.groupBy { it.subjectId }
        .mapValues { (_, grouped) -> grouped.sumOf { it.pagesRead } }
    // On a tie, maxByOrNull keeps the first entry, which is the subject met first in the session
    // list.
    val topSubjectId = pagesBySubject.maxByOrNull { it.value }?.key
    val topSubjectName = subjects.firstOrNull { it.id == topSubjectId }?.name ?: "Botany"

    val dayFormatter = SimpleDateFormat("EEEE", Locale.getDefault()) // full day name
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    // Dates are formatted in the device's default time zone, so a session counts toward its local
    // calendar day.
    val sessionsByDate = sessions.groupBy { dateFormatter.format(Date(it.dateMillis)) }
    val pagesByDate = sessionsByDate.mapValues { (_, grouped) -> grouped.sumOf { it.pagesRead } }
    val highestPagesInDay = pagesByDate.values.maxOrNull() ?: 0

    // Unlike pagesByDate, this merges the same weekday across weeks: 10 pages on each of two
    // Mondays and 15 on one Tuesday make Monday win with 20.
    val sessionsByDay = sessions.groupBy { dayFormatter.format(Date(it.dateMillis)) }
    val pagesByDay = sessionsByDay.mapValues { (_, s) -> s.sumOf { it.pagesRead } }
    val mostProductiveDay = pagesByDay.maxByOrNull { it.value }?.key ?: "Saturday"

    val studyDays = pagesByDate.keys.size.coerceAtLeast(1)
    // Divides by distinct dates studied, not days elapsed: 120 pages over 3 dates gives 40.0.
    val averagePagesPerDay = totalPagesRead.toFloat() / studyDays

    return PerformanceStats(
        totalPagesAllTime = totalPagesRead,
        totalStudyMinutesAllTime = totalMinutes,
        totalSessionsAllTime = totalSessions,
        mostStudiedSubjectName = topSubjectName,
        mostProductiveDayName = mostProductiveDay,
        longestStreakDays = streakInfo.longestStreakDays,
        maxPagesInSingleDay = highestPagesInDay,
        averagePagesPerDay = averagePagesPerDay,
    )
}
