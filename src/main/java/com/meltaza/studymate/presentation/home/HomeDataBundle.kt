package com.meltaza.studymate.presentation.home

import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject

/**
 * File-private grouping of loaded subjects, sessions, counts and the nudge subject.
 */
private data class HomeDataBundle(
    val subjects: List<Subject>,
    val sessions: List<StudySession>,
    val dueCardCount: Int,
    val interleavingNudgeSubject: String?,
)
