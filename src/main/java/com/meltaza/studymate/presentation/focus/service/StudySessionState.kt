/*
 * Process-wide observable flags: whether a study session is active, plus a subject label.
 */
package com.meltaza.studymate.presentation.focus.service

import kotlinx.coroutines.flow.MutableStateFlow

object StudySessionState {
    val isActive = MutableStateFlow(false)

    val currentSubjectLabel = MutableStateFlow("your focus session")
}
