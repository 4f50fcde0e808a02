/*
 * Turns each list of study sessions it receives into a StreakInfo and passes it to the wrapped
 * collector. Sessions are reduced to a set of local calendar-day strings. The current streak is
 * counted backward from today or yesterday, and the longest streak by walking every day from the
 * earliest date to the latest.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.domain.model.StreakInfo
import kotlinx.coroutines.flow.FlowCollector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Computes streak info from the study sessions it receives and emits it downstream.
 */
class StreakInfoCollector(private val collector: FlowCollector<StreakInfo>) :
    FlowCollector<List<StudySessionEntity>> {
    override suspend fun emit(value: List<StudySessionEntity>) {
        // An empty list emits a default StreakInfo without any date work.
        if (value.isEmpty()) {
            collector.emit(StreakInfo())
            return
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Several sessions on one day collapse into a single entry, and the zero-padded pattern
        // makes string order match date order for sorting.
        val dateSet = value.map { sdf.format(Date(it.dateMillis)) }.toSet()

        val calendar = Calendar.getInstance()
        val todayStr = sdf.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayStr = sdf.format(calendar.time)

        // Calculate current streak
        var currentStreak = 0
        val hasActivityToday = dateSet.contains(todayStr)
        val checkCal = Calendar.getInstance()

        // A streak still counts if the last session was yesterday: sessions on the two days before
        // today but none today give a current streak of 2.
        if (hasActivityToday || dateSet.contains(yesterdayStr)) {
            if (!hasActivityToday) {
                checkCal.add(Calendar.DAY_OF_YEAR, -1)
            }
            while (dateSet.contains(sdf.format(checkCal.time))) {
                currentStreak++
                checkCal.add(Calendar.DAY_OF_YEAR, -1)
            }
        }

        // Calculate longest streak
        var longestStreak = 0
        val sortedDates = dateSet.sorted()
        if (sortedDates.isNotEmpty()) {
            val cal = Calendar.getInstance()
            cal.time = sdf.parse(sortedDates.first()) ?: Date()
            val endCal = sdf.parse(sortedDates.last()) ?: Date()

            var tempStreak = 0
            // A missing day resets tempStreak, so dates on the 1st, 2nd and 4th give runs of 1, 2,
            // 0 and 1, and the longest streak is 2.
            while (!cal.time.after(endCal)) {
                val dateStr = sdf.format(cal.time)
                if (dateSet.contains(dateStr)) {
                    tempStreak++
                    if (tempStreak > longestStreak) {
                        longestStreak = tempStreak
                    }
                } else {
                    tempStreak = 0
                }
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
        }

        if (currentStreak > longestStreak) {
            longestStreak = currentStreak
        }

        collector.emit(
            StreakInfo(
                currentStreakDays = currentStreak,
                longestStreakDays = longestStreak.coerceAtLeast(currentStreak),
                isStudiedToday = hasActivityToday
            )
        )
    }
}
