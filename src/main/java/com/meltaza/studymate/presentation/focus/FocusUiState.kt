/*
 * Holds one immutable snapshot of the focus screen: the selected study mode and date, subject and
 * chapter lists with optional selections, separate running, paused and elapsed fields for the
 * stopwatch, pomodoro and page timer, the log dialog and save outcome, and today's progress. Every
 * field has a default, so a new state can be made by copying an existing one with only the changed
 * fields.
 */
package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress
import java.util.Date

/**
 * The pomodoro defaults agree: 25 focus minutes times 60 gives the 1500 remaining and target
 * seconds, so a fresh state shows a full focus phase. Page and manual-duration inputs are kept as
 * text, defaulting to "1", "0" and "30".
 */
data class FocusUiState(
    val selectedMode: StudyMode = StudyMode.STOPWATCH,
    val selectedDate: Date = Date(),
    val subjects: List<Subject> = emptyList(),
    val chapters: List<Chapter> = emptyList(),
    val selectedSubjectId: Long? = null,
    val selectedChapterId: Long? = null,

    // Stopwatch state
    val isStopwatchRunning: Boolean = false,
    val isStopwatchPaused: Boolean = false,
    val stopwatchElapsedSeconds: Long = 0L,

    // Pomodoro state
    val isPomodoroRunning: Boolean = false,
    val isPomodoroPaused: Boolean = false,
    val pomodoroPhase: PomodoroPhase = PomodoroPhase.FOCUS,
    val pomodoroRemainingSeconds: Int = 1500,
    val pomodoroTargetSeconds: Int = 1500,
    val pomodoroCompletedCycles: Int = 0,
    val pomodoroFocusSeconds: Long = 0L,
    val pomodoroTotalCycles: Int = 4,
    val pomodoroFocusMinutes: Int = 25,
    val pomodoroShortBreakMinutes: Int = 5,
    val pomodoroLongBreakMinutes: Int = 15,
    val pomodoroPreset: PomodoroPreset = PomodoroPreset.CLASSIC,

    // Page timer state
    val startPage: String = "1",
    val endPage: String = "0",
    val manualDurationMinutes: String = "30",
    val studyNotes: String = "",
    val isPageTimerRunning: Boolean = false,
    val isPageTimerPaused: Boolean = false,
    val pageElapsedSeconds: Long = 0L,

    // Save state
    val isLogDialogOpen: Boolean = false,
    val pendingPages: Int = 0,
    val pendingDurationMinutes: Int = 0,
    val isSaving: Boolean = false,
    val lastSavedSession: StudySession? = null,
    val saveError: String? = null,

    val todayProgress: TodayProgress = TodayProgress()
)
