/*
 * Builds the home screen's single UI state by merging repository streams with local dialog state.
 * Settings, today's progress and streak form one group; subjects, today's sessions, due card count
 * and a nudge derived from all sessions form a second; the two log-sheet flags form a third. The
 * three groups feed uiState, which is shared while it has collectors. openLogSession and
 * closeLogSession change only the dialog flows, so each call re-emits uiState with the other
 * groups' latest values.
 */
package com.meltaza.studymate.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.repository.StudyRepository
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(private val repository: StudyRepository) : ViewModel() {

    private val _showLogSheet = MutableStateFlow(false)
    /**
     * Null when the sheet is opened without a subject, and again after it closes.
     */
    private val _selectedSubjectIdForLog = MutableStateFlow<Long?>(null)

    // Group-flows: each sub-flow emits independently and the three groups are combined once below.
    private val overviewFlow = combine(
        repository.getUserSettings(),
        repository.getTodayProgress(),
        repository.streakInfo
    ) { settings, progress, streak -> Triple(settings, progress, streak) }

    private val dataFlow = combine(
        repository.getAllSubjects(),
        repository.getTodaySessions(),
        repository.getDueCardCount(),
        repository.getAllSessions()
    ) { subjects, todaySessions, dueCards, allSessions ->
        HomeDataBundle(
            subjects,
            todaySessions,
            dueCards,
            interleavingNudgeSubject(allSessions)
        )
    }

    private val dialogFlow = combine(
        _showLogSheet,
        _selectedSubjectIdForLog
    ) { showLogSheet, selectedSubjectIdForLog ->
        DialogStateBundle(showLogSheet, selectedSubjectIdForLog)
    }

    /**
     * combine emits nothing until every group has emitted once, so collectors see the isLoading
     * initialValue until then. WhileSubscribed(5_000) keeps the upstream collection alive for five
     * seconds after the last collector leaves, so a brief configuration change does not restart
     * it.
     */
    val uiState: StateFlow<HomeUiState> = combine(overviewFlow, dataFlow, dialogFlow) { overview, data, dialogStates ->
        val (settings, progress, streak) = overview
        val userName = settings.userName
        // Recomputed only when some input flow emits, not as the clock moves.
        val greetingRes = computeGreetingRes()
        val subjects = data.subjects
        val todaySessions = data.sessions
        val dueCardCount = data.dueCardCount
        val nudge = data.interleavingNudgeSubject
        HomeUiState(
            userName,
            greetingRes,
            progress,
            streak,
            subjects,
            todaySessions,
            dialogStates.isLogOpen,
            dialogStates.selectedSubId,
            dueCardCount,
            nudge,
            false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HomeUiState(isLoading = true)
    )

    /**
     * Detects a pure interleaving nudge condition: the last [NUDGE_WINDOW] sessions are
     * ALL from the same subject. When this is true, returns the subject name to display.
     * Returns null in all other cases (including when fewer than NUDGE_WINDOW sessions exist).
     */
    private fun interleavingNudgeSubject(recentFirst: List<StudySession>): String? {
        // Subjects are compared by subjectId, and the name comes from the first session. With a
        // window of 4, subject ids [7,7,7,7,2] give 7's name, while [7,7,2,7] give null.
        val lastFew = recentFirst.take(NUDGE_WINDOW)
        if (lastFew.size < NUDGE_WINDOW) return null
        val subjectName = lastFew.first().subjectName
        val allSameSubject = lastFew.all { it.subjectId == lastFew.first().subjectId }
        return if (allSameSubject) subjectName else null
    }

    private fun computeGreetingRes(): Int {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hour 16 gives afternoon; hours 22 through 4 fall to late night.
        return when (hour) {
            in 5..11 -> R.string.greeting_morning
            in 12..16 -> R.string.greeting_afternoon
            in 17..21 -> R.string.greeting_evening
            else -> R.string.greeting_late_night
        }
    }

    fun openLogSession(subjectId: Long? = null) {
        // Because the id is set before the flag, no emission shows the sheet open with the
        // previous selection.
        _selectedSubjectIdForLog.value = subjectId
        _showLogSheet.value = true
    }

    fun closeLogSession() {
        // Because the flag is cleared first, the open sheet is never seen with its selection
        // already reset.
        _showLogSheet.value = false
        _selectedSubjectIdForLog.value = null
    }

    companion object {
        private const val NUDGE_WINDOW = 4

        fun provideFactory(repository: StudyRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because a HomeViewModel is returned whatever class is
                // requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    HomeViewModel(repository) as T
            }
    }
}
