/*
 * Builds one screen state for the statistics view by merging many repository flows with local UI
 * selections, and offers small actions that change those selections or the stored sessions.
 * Repository streams are first grouped into slice flows, since the typed combine overloads accept
 * at most five flows; the slices are merged again into extras and finally into uiState. Selection
 * setters only write to MutableStateFlows, and each write re-runs the combines that read it.
 * Deleting or restoring a session goes through the repository and never writes uiState directly.
 */
package com.meltaza.studymate.presentation.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.domain.model.FocusInsight
import com.meltaza.studymate.domain.model.GamificationProfile
import com.meltaza.studymate.domain.model.PacePrediction
import com.meltaza.studymate.domain.model.RetentionStat
import com.meltaza.studymate.domain.model.StudyChallenge
import com.meltaza.studymate.domain.model.StudyMetricType
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.TimeOfDayInsight
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StatsViewModel(
    private val repository: StudyRepository
) : ViewModel() {

    /**
     * Defaults to PAGES; changing it re-emits uiState with the same repository data.
     */
    private val _selectedMetric = MutableStateFlow(StudyMetricType.PAGES)

    // UI state for the badges dialog and the selected calendar day
    private val _isBadgesDialogOpen = MutableStateFlow(false)
    /**
     * Kept normalized with startOfDay so it can be compared for equality with startOfDay of each
     * session timestamp in calendarFlow; selectCalendarDate normalizes again on every change.
     */
    private val _selectedCalendarDate = MutableStateFlow(startOfDay(System.currentTimeMillis()))

    // Slice 1 — streak info + weekly chart inputs
    private val streakAndWeeklyFlow = combine(
        repository.streakInfo,
        repository.weeklyStudyData
    ) { streak, weekly ->
        streak to weekly
    }

    // Slice 2 — chart inputs
    private val chartsFlow = combine(
        repository.subjectDistributions,
        repository.heatmapData,
        repository.performanceStats
    ) { distributions, heatmap, perf ->
        Triple(distributions, heatmap, perf)
    }

    // Slice 3 — gamification profile plus all challenges
    private val gamificationFlow = combine(
        repository.gamificationProfile,
        repository.allChallenges
    ) { profile, challenges ->
        profile to challenges
    }

    // Slice 4 — sessions of the selected calendar day with pages/minutes summary
    private val calendarFlow = combine(
        _selectedCalendarDate,
        repository.getAllSessions()
    ) { selectedDay, allSessions ->
        val sessions = allSessions
            .filter { startOfDay(it.dateMillis) == selectedDay }
            .sortedByDescending { it.dateMillis }
        // Sessions are filtered to the selected day, then sorted newest first, and pages and
        // minutes are plain sums that are zero on a day with no sessions; for example, sessions of
        // 12 and 8 pages give pages 20.
        DaySelection(
            date = selectedDay,
            sessions = sessions,
            pages = sessions.sumOf { it.pagesRead },
            minutes = sessions.sumOf { it.durationMinutes }
        )
    }

    // Slice 5 — insights (focus + retention + pace predictions + time of day)
    private val insightsFlow = combine(
        repository.focusInsight,
        repository.retentionStats,
        repository.pacePredictions,
        repository.timeOfDayInsight
    ) { focus, retention, pace, hourlyInsight ->
        Insights(
            focus = focus,
            retention = retention,
            pace = pace,
            timeOfDay = hourlyInsight
        )
    }

    /**
     * Merging three slices here keeps the final uiState combine at five inputs.
     */
    private val extrasFlow = combine(gamificationFlow, calendarFlow, insightsFlow) { gamification, daySelection, insights ->
        StatsExtras(
            profile = gamification.first,
            challenges = gamification.second,
            daySelection = daySelection,
            insights = insights
        )
    }

    /**
     * No real state is emitted until every upstream flow has produced a value, so until then
     * collectors see the initialValue with isLoading true. WhileSubscribed(5000) keeps upstream
     * collection alive for five seconds after the last collector leaves, so a brief gap does not
     * restart the repository flows.
     */
    val uiState: StateFlow<StatsUiState> = combine(
        _selectedMetric,
        streakAndWeeklyFlow,
        chartsFlow,
        extrasFlow,
        _isBadgesDialogOpen
    ) { selectedMetric, streakAndWeekly, charts, extras, isBadgesDialogOpen ->
        StatsUiState(
            selectedMetric = selectedMetric,
            streakInfo = streakAndWeekly.first,
            weeklyData = streakAndWeekly.second,
            distributions = charts.first,
            heatmapData = charts.second,
            performance = charts.third,
            gamification = extras.profile,
            challenges = extras.challenges,
            isBadgesDialogOpen = isBadgesDialogOpen,
            selectedCalendarDate = extras.daySelection.date,
            selectedDaySessions = extras.daySelection.sessions,
            selectedDayPages = extras.daySelection.pages,
            selectedDayMinutes = extras.daySelection.minutes,
            focusInsight = extras.insights.focus,
            retentionStats = extras.insights.retention,
            pacePredictions = extras.insights.pace,
            timeOfDay = extras.insights.timeOfDay,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = StatsUiState(isLoading = true)
    )

    companion object {
        // Needed because the ViewModel takes a constructor argument. create ignores modelClass and
        // always returns a StatsViewModel, which is why the cast is unchecked.
        fun provideFactory(
            repository: StudyRepository
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return StatsViewModel(repository) as T
            }
        }
    }

    /**
     * onDeleted runs only after the repository delete returns, on the viewModelScope dispatcher.
     * If the scope is cancelled first, the callback is not invoked.
     */
    fun deleteSession(session: StudySession, onDeleted: () -> Unit) {
        viewModelScope.launch {
            repository.deleteSession(session.id)
            onDeleted()
        }
    }

    /**
     * Reinserts the exact StudySession it is given, id included, so it can put back a session
     * removed by deleteSession.
     */
    fun restoreSession(session: StudySession) {
        viewModelScope.launch {
            repository.insertSession(session)
        }
    }

    fun selectMetric(metric: StudyMetricType) { _selectedMetric.value = metric }
    fun selectCalendarDate(millis: Long) { _selectedCalendarDate.value = startOfDay(millis) }
    fun openBadgesDialog() { _isBadgesDialogOpen.value = true }
    fun closeBadgesDialog() { _isBadgesDialogOpen.value = false }

    /**
     * Per-day summary produced by calendarFlow; date is already a start-of-day value.
     */
    private data class DaySelection(
        val date: Long,
        val sessions: List<StudySession>,
        val pages: Int,
        val minutes: Int
    )

    private data class Insights(
        val focus: FocusInsight,
        val retention: List<RetentionStat>,
        val pace: List<PacePrediction>,
        val timeOfDay: TimeOfDayInsight
    )

    /**
     * Carries the gamification, calendar and insight slices as one value into the uiState combine.
     */
    private data class StatsExtras(
        val profile: GamificationProfile,
        val challenges: List<StudyChallenge>,
        val daySelection: DaySelection,
        val insights: Insights
    )

}
