/*
 * Immutable snapshot of everything the home screen renders, from greeting and progress to
 * subjects, today's sessions and due cards; copy it to change a field. The defaults describe an
 * empty screen that is not loading, and greetingRes holds a string resource id.
 */
package com.meltaza.studymate.presentation.home

import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress

data class HomeUiState(
    val userName: String = "Alex",
    val greetingRes: Int = R.string.greeting_evening,
    val todayProgress: TodayProgress = TodayProgress(),
    val streakInfo: StreakInfo = StreakInfo(),
    val subjects: List<Subject> = emptyList(),
    val todaySessions: List<StudySession> = emptyList(),
    val isLogSheetOpen: Boolean = false,
    val selectedSubjectForLog: Long? = null,
    val dueCardCount: Int = 0,
    val interleavingNudgeSubject: String? = null,
    val isLoading: Boolean = false,
)
