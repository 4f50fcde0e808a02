/*
 * Immutable screen state for logging a study session: subject and chapter choices, page range,
 * duration, date, note and save-progress flags.
 */
package com.meltaza.studymate.presentation.session

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject

/**
 * Default pages 1 through 10 inclusive give pagesRead 10, but nothing here recomputes pagesRead
 * when the bounds change; selectedDateMillis takes the clock time whenever an instance is created
 * without it.
 */
data class LogSessionUiState(
    val subjects: List<Subject> = emptyList(),
    val selectedSubject: Subject? = null,
    
    val chapters: List<Chapter> = emptyList(),
    val selectedChapter: Chapter? = null,
    
    val startPage: Int = 1,
    val endPage: Int = 10,
    val pagesRead: Int = 10,
    val durationMinutes: Int = 45,
    val selectedDateMillis: Long = System.currentTimeMillis(),
    val note: String = "",
    
    val isSaving: Boolean = false,
    val isSavedSuccess: Boolean = false,
    val errorMessage: String? = null
)
