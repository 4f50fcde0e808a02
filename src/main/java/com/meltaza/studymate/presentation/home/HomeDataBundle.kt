package com.meltaza.studymate.presentation.home

import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject

/**
 * Grouping of loaded subjects, sessions, counts and the nudge subject.
 */
internal data class HomeDataBundle(
    val subjects: List<Subject>,
    val sessions: List<StudySession>,
    val dueCardCount: Int,
    val interleavingNudgeSubject: String?,
)
