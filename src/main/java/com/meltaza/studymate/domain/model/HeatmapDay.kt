/*
 * One heatmap day; pages and intensity default to zero.
 */
package com.meltaza.studymate.domain.model

data class HeatmapDay(
    val dateMillis: Long,
    val dateString: String,
    val dayOfWeek: Int,
    val pagesStudied: Int = 0,
    val intensityLevel: Int = 0
)
