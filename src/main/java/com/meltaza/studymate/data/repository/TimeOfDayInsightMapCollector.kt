/*
 * Turns each session list from an upstream flow into an hour-by-hour summary for the downstream
 * collector, bucketing sessions by local clock hour.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.domain.model.HourlyPerformance
import com.meltaza.studymate.domain.model.TimeOfDayInsight
import java.util.Calendar
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a raw list of StudySessionEntity rows into a 24-row TimeOfDayInsight.
 */
class TimeOfDayInsightMapCollector(
    private val downstream: FlowCollector<TimeOfDayInsight>
) : FlowCollector<List<StudySessionEntity>> {
    override suspend fun emit(value: List<StudySessionEntity>) {
        // Calendar.getInstance uses the device's default time zone, so a session stamped 23:30
        // local time lands in hour 23 whatever its UTC hour is.
        val sessionsByHour = value.groupBy { entity ->
            val cal = Calendar.getInstance().also { it.timeInMillis = entity.dateMillis }
            cal.get(Calendar.HOUR_OF_DAY)
        }
        // Every hour from 0 to 23 gets a row, even hours with no sessions, so an empty input list
        // still yields 24 rows of zero pages and zero sessions.
        val hourly = (0..23).map { hour ->
            val hourSessions = sessionsByHour[hour] ?: emptyList()
            HourlyPerformance(
                hour = hour,
                pages = hourSessions.sumOf { it.pagesRead },
                sessions = hourSessions.size
            )
        }
        downstream.emit(TimeOfDayInsight(hourly))
    }
}
