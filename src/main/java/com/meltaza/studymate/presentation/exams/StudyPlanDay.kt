package com.meltaza.studymate.presentation.exams

/**
 * Holds one day of a plan: pages fromPage to toPage for dayNumber.
 */
private data class StudyPlanDay(
    val dayNumber: Int,
    val dateMillis: Long,
    val fromPage: Int,
    val toPage: Int
)
