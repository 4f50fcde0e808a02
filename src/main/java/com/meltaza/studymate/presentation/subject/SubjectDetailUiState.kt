/*
 * Groups everything the subject detail view displays into one immutable value, and a changed
 * snapshot can be built with copy().
 */
package com.meltaza.studymate.presentation.subject

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.DeckSummary
import com.meltaza.studymate.domain.model.RevisionItem
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject

/**
 * The defaults describe the state before any data arrives: no subject, empty lists, an empty deck
 * summary, isLoading true and the log sheet closed.
 */
data class SubjectDetailUiState(
    val subject: Subject? = null,
    val chapters: List<Chapter> = emptyList(),
    val activeChapter: Chapter? = null,
    val sessions: List<StudySession> = emptyList(),
    val pendingRevisions: List<RevisionItem> = emptyList(),
    val deck: DeckSummary = DeckSummary(),
    val isLoading: Boolean = true,
    val isLogSheetOpen: Boolean = false,
)
