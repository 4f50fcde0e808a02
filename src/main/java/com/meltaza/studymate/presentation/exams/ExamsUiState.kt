/*
 * Exams screen snapshot; isLoading defaults to true, so a bare instance reads as loading.
 */
package com.meltaza.studymate.presentation.exams

import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.model.Subject

data class ExamsUiState(
    val exams: List<Exam> = emptyList(),
    val subjects: List<Subject> = emptyList(),
    val isLoading: Boolean = true
)
