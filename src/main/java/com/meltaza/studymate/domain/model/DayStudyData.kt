/*
 * Holds one day's study totals: pages, minutes and session count.
 */
package com.meltaza.studymate.domain.model

data class DayStudyData(
    val dayName: String,
    val fullDate: String,
    val pages: Int = 0,
    val durationMinutes: Int = 0,
    val sessionCount: Int = 0,
    val isToday: Boolean = false,
)
