/*
 * Runs the study-focus screen: one FocusUiState held in a MutableStateFlow, three one-second
 * coroutine tickers (stopwatch, pomodoro, page timer) that each live in their own Job, and intents
 * that mirror start, pause and stop to FocusTimerService. Pause, resume and stop actions raised
 * outside the screen arrive as FocusTimerBridge commands and are applied to the tickers and state
 * without sending the service anything back. Each finish method turns elapsed seconds into minutes
 * and the start/end page fields into a page count, then opens the log dialog. saveStudySession
 * hands the pending entry to an overload taking the resolved subject, chapter and page range, and
 * undoLastSession deletes the last saved session.
 */
package com.meltaza.studymate.presentation.focus

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.notification.FocusTimerBridge
import com.meltaza.studymate.presentation.focus.service.FocusTimerService
import com.meltaza.studymate.presentation.focus.service.StudySessionState
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives all three focus modes and the post-session save flow.
 */
class FocusViewModel(
    internal val repository: StudyRepository,
    private val context: Context
) : ViewModel() {

    /**
     * Bounds for custom pomodoro lengths in minutes; setCustomPomodoro clamps both inputs into
     * this range and also caps the derived long break at the maximum.
     */
    companion object {
        const val MAX_POMODORO_MINUTES = 180
        const val MIN_POMODORO_MINUTES = 1
    }

    /**
     * Every method reads the latest snapshot from here and writes through update with copy, so
     * fields a method does not name are carried over unchanged.
     */
    internal val _uiState = MutableStateFlow(FocusUiState())
    val uiState: StateFlow<FocusUiState> = _uiState.asStateFlow()

    /**
     * Each ticker Job is cancelled before it is replaced, so at most one coroutine per mode adds
     * seconds; cancelling is also how pause stops the count.
     */
    private var stopwatchJob: Job? = null
    private var pomodoroJob: Job? = null
    private var pageTimerJob: Job? = null
    private var chaptersJob: Job? = null

    /**
     * Subjects and today's progress start collecting as soon as the ViewModel exists, before any
     * mode is chosen.
     */
    init {
        loadSubjects()
        loadTodayProgress()
        // Notification actions arrive through the bridge; mirror them in the
        // in-process tickers and UI state.
        viewModelScope.launch {
            // This collection runs for the whole life of viewModelScope, so notification actions
            // are applied even while no timer is on screen.
            FocusTimerBridge.commands.collect { cmd ->
                when (cmd) {
                    is FocusTimerBridge.Command.Paused  -> handleBridgePaused()
                    is FocusTimerBridge.Command.Resumed -> handleBridgeResumed()
                    is FocusTimerBridge.Command.Stopped   -> handleBridgeStopped()
                }
            }
        }
    }

    /** Forwards a timer action to FocusTimerService. */
    private fun sendTimerServiceAction(action: String, mode: String = FocusTimerService.MODE_STOPWATCH,
                                       label: String = "Focus Session",
                                       initialSeconds: Long = 0L) {
        val intent = Intent(context, FocusTimerService::class.java).apply {
            this.action = action
            putExtra(FocusTimerService.EXTRA_FROM_UI, true)       // marks the action as sent from the UI
            putExtra(FocusTimerService.EXTRA_MODE, mode)
            putExtra(FocusTimerService.EXTRA_LABEL, label)
            putExtra(FocusTimerService.EXTRA_INITIAL_SECONDS, initialSeconds)
        }
        // Only START also publishes the subject name to StudySessionState, and on API 26 and above
        // it must use startForegroundService; pause and stop go to an already-started service
        // through startService. For pomodoro the label extra is the phase label, while the
        // published name is still the subject.
        if (action == FocusTimerService.ACTION_START) {
            StudySessionState.currentSubjectLabel.value = currentSubjectLabel()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } else {
            context.startService(intent)
        }
    }

    /**
     * Falls back to "Focus Session" when no subject is selected or the selected id is not in the
     * loaded list, for example before the subjects flow has emitted.
     */
    private fun currentSubjectLabel(): String {
        val state = _uiState.value
        return state.subjects.firstOrNull { it.id == state.selectedSubjectId }?.name
            ?: "Focus Session"
    }

    // ── Notification → ViewModel state sync ──────────────────────────────────

    /** Called when Pause was triggered externally (notification action bar). */
    internal fun handleBridgePaused() {
        // Works from one snapshot and checks each mode on its own, so any mode that is running and
        // not paused is paused, and an already paused one is left alone. No intent is sent here,
        // unlike pauseStopwatch.
        val state = _uiState.value
        if (state.isStopwatchRunning && !state.isStopwatchPaused) {
            stopwatchJob?.cancel()
            _uiState.update { it.copy(isStopwatchPaused = true) }
        }
        if (state.isPomodoroRunning && !state.isPomodoroPaused) {
            pomodoroJob?.cancel()
            _uiState.update { it.copy(isPomodoroPaused = true) }
        }
        if (state.isPageTimerRunning && !state.isPageTimerPaused) {
            pageTimerJob?.cancel()
            _uiState.update { it.copy(isPageTimerPaused = true) }
        }
    }

    /** Called when Resume was triggered externally (notification action bar). */
    internal fun handleBridgeResumed() {
        // Elapsed counters live in the state, so relaunching the ticker continues from the stored
        // value instead of restarting at zero.
        val state = _uiState.value
        if (state.isStopwatchRunning && state.isStopwatchPaused) {
            _uiState.update { it.copy(isStopwatchPaused = false) }
            launchStopwatchTicker()
        }
        if (state.isPomodoroRunning && state.isPomodoroPaused) {
            _uiState.update { it.copy(isPomodoroPaused = false) }
            launchPomodoroTicker()
        }
        if (state.isPageTimerRunning && state.isPageTimerPaused) {
            _uiState.update { it.copy(isPageTimerPaused = false) }
            launchPageTimerTicker()
        }
    }

    /** Called when Stop was triggered externally (notification action bar). */
    internal fun handleBridgeStopped() {
        // Stopwatch and page-timer seconds are zeroed, but the pomodoro phase, remaining seconds
        // and focus seconds are kept, so a later startPomodoro resumes the countdown where it
        // stopped.
        stopwatchJob?.cancel()
        pomodoroJob?.cancel()
        pageTimerJob?.cancel()
        _uiState.update {
            it.copy(
                isStopwatchRunning = false, isStopwatchPaused = false,
                stopwatchElapsedSeconds = 0L,
                isPomodoroRunning = false, isPomodoroPaused = false,
                isPageTimerRunning = false, isPageTimerPaused = false,
                pageElapsedSeconds = 0L
            )
        }
    }

    /**
     * The delay comes before the increment, so the first second is counted one second after start,
     * and a pause between ticks drops the partial second.
     */
    private fun launchStopwatchTicker() {
        stopwatchJob?.cancel()
        stopwatchJob = viewModelScope.launch {
            while (true) {
                delay(1000L)
                _uiState.update { it.copy(stopwatchElapsedSeconds = it.stopwatchElapsedSeconds + 1) }
            }
        }
    }

    /**
     * Each tick adds to pomodoroFocusSeconds only during FOCUS, so break time never reaches the
     * logged duration.
     */
    private fun launchPomodoroTicker() {
        pomodoroJob?.cancel()
        pomodoroJob = viewModelScope.launch {
            while (true) {
                delay(1000L)
                _uiState.update {
                    it.copy(pomodoroFocusSeconds = it.pomodoroFocusSeconds +
                        if (it.pomodoroPhase == PomodoroPhase.FOCUS) 1 else 0)
                }
                val currentRemaining = _uiState.value.pomodoroRemainingSeconds
                // Completion fires on the tick that sees one second left instead of decrementing
                // to zero: with 3 remaining, ticks go 3→2, 2→1, and the third tick completes the
                // phase, three seconds in all. The loop then breaks, ending this Job.
                if (currentRemaining <= 1) {
                    handlePomodoroPhaseComplete()
                    break
                } else {
                    _uiState.update {
                        it.copy(pomodoroRemainingSeconds = currentRemaining - 1)
                    }
                }
            }
        }
    }

    /**
     * Presets are ignored while the pomodoro is running or paused, and a completed phase leaves it
     * paused, so presets stay locked until resetPomodoro. CUSTOM only marks the preset and leaves
     * the durations to setCustomPomodoro; any other preset restarts at FOCUS with zero cycles,
     * e.g. focusMinutes 25 gives 1500 seconds.
     */
    fun applyPomodoroPreset(preset: PomodoroPreset) {
        val state = _uiState.value
        if (state.isPomodoroRunning || state.isPomodoroPaused) return
        if (preset == PomodoroPreset.CUSTOM) {
            _uiState.update { it.copy(pomodoroPreset = PomodoroPreset.CUSTOM) }
            return
        }
        _uiState.update {
            it.copy(
                pomodoroPhase = PomodoroPhase.FOCUS,
                pomodoroRemainingSeconds = preset.focusMinutes * 60,
                pomodoroTargetSeconds = preset.focusMinutes * 60,
                pomodoroCompletedCycles = 0,
                pomodoroFocusMinutes = preset.focusMinutes,
                pomodoroShortBreakMinutes = preset.shortBreakMinutes,
                pomodoroLongBreakMinutes = preset.longBreakMinutes,
                pomodoroPreset = preset
            )
        }
    }

    fun setCustomPomodoro(focusMinutes: Int, shortBreakMinutes: Int) {
        val state = _uiState.value
        if (state.isPomodoroRunning || state.isPomodoroPaused) return
        // Out-of-range input is clamped, not rejected: 0 becomes 1 and 240 becomes 180.
        val focus = focusMinutes.coerceIn(MIN_POMODORO_MINUTES, MAX_POMODORO_MINUTES)
        val shortBreak = shortBreakMinutes.coerceIn(MIN_POMODORO_MINUTES, MAX_POMODORO_MINUTES)
        // Long break is derived: a 10-minute short break gives 30, while 70 gives 210, which is
        // capped to 180.
        _uiState.update {
            it.copy(
                pomodoroPhase = PomodoroPhase.FOCUS,
                pomodoroRemainingSeconds = focus * 60,
                pomodoroTargetSeconds = focus * 60,
                pomodoroCompletedCycles = 0,
                pomodoroFocusMinutes = focus,
                pomodoroShortBreakMinutes = shortBreak,
                // Long break is three short breaks, capped at the maximum.
                pomodoroLongBreakMinutes = (shortBreak * 3).coerceAtMost(MAX_POMODORO_MINUTES),
                pomodoroPreset = PomodoroPreset.CUSTOM
            )
        }
    }

    /**
     * Same timing as the stopwatch ticker, but counts pageElapsedSeconds.
     */
    private fun launchPageTimerTicker() {
        pageTimerJob?.cancel()
        pageTimerJob = viewModelScope.launch {
            while (true) {
                delay(1000L)
                _uiState.update { it.copy(pageElapsedSeconds = it.pageElapsedSeconds + 1) }
            }
        }
    }

    private fun loadSubjects() {
        viewModelScope.launch {
            repository.getAllSubjects().collect(SubjectListCollector(this@FocusViewModel))
        }
    }

    private fun loadTodayProgress() {
        viewModelScope.launch {
            repository.getTodayProgress().collect(TodayProgressCollector(this@FocusViewModel))
        }
    }

    /**
     * The previous chapters collection is cancelled first, so a slower flow for an earlier subject
     * cannot overwrite the chapter list of the subject picked later.
     */
    internal fun loadChaptersForSubject(subjectId: Long) {
        chaptersJob?.cancel()
        chaptersJob = viewModelScope.launch {
            repository.getChaptersForSubject(subjectId).collect(ChapterListCollector(this@FocusViewModel))
        }
    }

    fun selectMode(mode: StudyMode) {
        _uiState.update { it.copy(selectedMode = mode) }
    }

    fun selectDate(date: Date) {
        _uiState.update { it.copy(selectedDate = date) }
    }

    fun selectSubject(subjectId: Long) {
        val subject = _uiState.value.subjects.firstOrNull { it.id == subjectId }
        // Starts one page after the saved position, capped at the book length: currentPage 40 of
        // 300 gives 41, and 300 of 300 stays 300. An unknown subject gives page 1.
        val startPage = ((subject?.currentPage ?: 0) + 1).coerceAtMost(subject?.totalPages ?: Int.MAX_VALUE)
        // The end page is set to start minus one, which means no pages read yet; chapters are
        // cleared because they belong to the old subject until the new list arrives.
        _uiState.update {
            it.copy(
                selectedSubjectId = subjectId,
                chapters = emptyList(),
                selectedChapterId = null,
                startPage = startPage.toString(),
                endPage = (startPage - 1).toString()
            )
        }
        loadChaptersForSubject(subjectId)
    }

    fun selectChapter(chapterId: Long) {
        val chapter = _uiState.value.chapters.firstOrNull { it.id == chapterId }
        // Clamps the next page into the chapter's own range: a chapter spanning 10 to 30 with
        // currentPage 5 gives 10. coerceIn requires the chapter's startPage to be no greater than
        // its endPage; an unknown chapter gives page 1.
        val startPage = chapter?.let { (it.currentPage + 1).coerceIn(it.startPage, it.endPage) } ?: 1
        _uiState.update {
            it.copy(
                selectedChapterId = chapterId,
                startPage = startPage.toString(),
                endPage = (startPage - 1).toString()
            )
        }
    }

    // ── Stopwatch ───────────────────────────────────────────────────────────

    fun startStopwatch() {
        // Returns only while actively running, so calling it on a paused stopwatch resumes it and
        // sends START with the elapsed seconds already counted.
        if (_uiState.value.isStopwatchRunning && !_uiState.value.isStopwatchPaused) return
        _uiState.update { it.copy(isStopwatchRunning = true, isStopwatchPaused = false) }
        sendTimerServiceAction(FocusTimerService.ACTION_START, FocusTimerService.MODE_STOPWATCH,
            currentSubjectLabel(), _uiState.value.stopwatchElapsedSeconds)
        launchStopwatchTicker()
    }

    /**
     * Running stays true, so the elapsed seconds are kept and startStopwatch or a bridge resume
     * continues from them.
     */
    fun pauseStopwatch() {
        stopwatchJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_PAUSE)
        _uiState.update { it.copy(isStopwatchPaused = true) }
    }

    fun resetStopwatch() {
        stopwatchJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        _uiState.update {
            it.copy(isStopwatchRunning = false, isStopwatchPaused = false,
                stopwatchElapsedSeconds = 0L)
        }
    }

    /**
     * Rounding adds 30 seconds before dividing: 89 s gives 1, 90 s gives 2, and 10 s gives 0,
     * raised to 1. The service receives PAUSE and then STOP, and the stopwatch is left paused with
     * its seconds until reset or cancel.
     */
    fun finishStopwatch() {
        val elapsedSeconds = _uiState.value.stopwatchElapsedSeconds
        // Rounded to the nearest minute, at least one.
        val durationMinutes = ((elapsedSeconds + 30L) / 60L).toInt().coerceAtLeast(1)
        pauseStopwatch()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        openLogDialog(pages = calculatePagesRead(), durationMinutes = durationMinutes)
    }

    // ── Pomodoro ────────────────────────────────────────────────────────────

    fun startPomodoro() {
        // Unlike the stopwatch, the service gets the phase label and the remaining seconds of the
        // countdown as its starting value.
        if (_uiState.value.isPomodoroRunning && !_uiState.value.isPomodoroPaused) return
        _uiState.update { it.copy(isPomodoroRunning = true, isPomodoroPaused = false) }
        sendTimerServiceAction(FocusTimerService.ACTION_START, FocusTimerService.MODE_POMODORO,
            _uiState.value.pomodoroPhase.label, _uiState.value.pomodoroRemainingSeconds.toLong())
        launchPomodoroTicker()
    }

    fun pausePomodoro() {
        pomodoroJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_PAUSE)
        _uiState.update { it.copy(isPomodoroPaused = true) }
    }

    /**
     * Skipping still goes through the phase transition, which sends STOP and moves FOCUS to a
     * break, or a break back to FOCUS.
     */
    fun skipPomodoroPhase() {
        pomodoroJob?.cancel()
        // A skipped block doesn't count as a completed cycle.
        handlePomodoroPhaseComplete(completed = false)
    }

    /**
     * Restores the focus length from pomodoroFocusMinutes, so the chosen preset and break lengths
     * survive a reset while cycles and logged focus seconds are cleared.
     */
    fun resetPomodoro() {
        pomodoroJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        val totalSeconds = _uiState.value.pomodoroFocusMinutes * 60
        _uiState.update {
            it.copy(
                isPomodoroRunning = false,
                isPomodoroPaused = false,
                pomodoroPhase = PomodoroPhase.FOCUS,
                pomodoroRemainingSeconds = totalSeconds,
                pomodoroTargetSeconds = totalSeconds,
                pomodoroFocusSeconds = 0L,
                pomodoroCompletedCycles = 0
            )
        }
    }

    /**
     * Every branch ends with running false and paused true, so the next phase waits for
     * startPomodoro instead of starting by itself.
     */
    private fun handlePomodoroPhaseComplete(completed: Boolean = true) {
        // The current phase just ended — stop the service timer.
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        val state = _uiState.value
        when (state.pomodoroPhase) {
            PomodoroPhase.FOCUS -> {
                // When pomodoroTotalCycles is 4, the completed focus block that takes cycles from
                // 3 to 4 leads to the long break; a skipped block keeps the count, so it can reach
                // the long break only through completed blocks.
                val newCycles = state.pomodoroCompletedCycles + if (completed) 1 else 0
                if (newCycles >= state.pomodoroTotalCycles) {
                    val target = state.pomodoroLongBreakMinutes * 60
                    _uiState.update {
                        it.copy(
                            isPomodoroRunning = false,
                            pomodoroPhase = PomodoroPhase.LONG_BREAK,
                            pomodoroCompletedCycles = newCycles,
                            pomodoroRemainingSeconds = target,
                            pomodoroTargetSeconds = target,
                            isPomodoroPaused = true
                        )
                    }
                } else {
                    val target = state.pomodoroShortBreakMinutes * 60
                    _uiState.update {
                        it.copy(
                            isPomodoroRunning = false,
                            pomodoroPhase = PomodoroPhase.SHORT_BREAK,
                            pomodoroCompletedCycles = newCycles,
                            pomodoroRemainingSeconds = target,
                            pomodoroTargetSeconds = target,
                            isPomodoroPaused = true
                        )
                    }
                }
            }
            // Only a long break resets the cycle count to zero, starting a new round; after a
            // short break the count carries on.
            PomodoroPhase.SHORT_BREAK, PomodoroPhase.LONG_BREAK -> {
                val target = state.pomodoroFocusMinutes * 60
                _uiState.update {
                    it.copy(
                        isPomodoroRunning = false,
                        pomodoroPhase = PomodoroPhase.FOCUS,
                        pomodoroRemainingSeconds = target,
                        pomodoroTargetSeconds = target,
                        pomodoroCompletedCycles = if (state.pomodoroPhase == PomodoroPhase.LONG_BREAK)
                            0 else state.pomodoroCompletedCycles,
                        isPomodoroPaused = true
                    )
                }
            }
        }
    }

    fun finishPomodoroSession() {
        val focusSeconds = _uiState.value.pomodoroFocusSeconds
        // Rounded to the nearest minute.
        val durationMinutes = ((focusSeconds + 30L) / 60L).toInt()
        pausePomodoro()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        openLogDialog(pages = calculatePagesRead(), durationMinutes = durationMinutes)
    }

    // ── Page timer ──────────────────────────────────────────────────────────

    fun startPageTimer() {
        // The page timer runs under the service's stopwatch mode, passing its own elapsed seconds
        // as the start value.
        if (_uiState.value.isPageTimerRunning && !_uiState.value.isPageTimerPaused) return
        _uiState.update { it.copy(isPageTimerRunning = true, isPageTimerPaused = false) }
        sendTimerServiceAction(FocusTimerService.ACTION_START, FocusTimerService.MODE_STOPWATCH,
            currentSubjectLabel(), _uiState.value.pageElapsedSeconds)
        launchPageTimerTicker()
    }

    fun pausePageTimer() {
        pageTimerJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_PAUSE)
        _uiState.update { it.copy(isPageTimerPaused = true) }
    }

    fun resetPageTimer() {
        pageTimerJob?.cancel()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        // Besides zeroing the seconds, the end page goes back to start minus one, so the pending
        // page count becomes empty; a non-numeric start is treated as 1.
        _uiState.update { it.copy(isPageTimerRunning = false, isPageTimerPaused = false,
            pageElapsedSeconds = 0L, endPage = ((it.startPage.toIntOrNull() ?: 1) - 1).toString()) }
    }

    fun finishPageTimer() {
        val elapsedSeconds = _uiState.value.pageElapsedSeconds
        // Rounded to the nearest minute, at least one.
        val durationMinutes = ((elapsedSeconds + 30L) / 60L).toInt().coerceAtLeast(1)
        pausePageTimer()
        sendTimerServiceAction(FocusTimerService.ACTION_STOP)
        openLogDialog(pages = calculatePagesRead(), durationMinutes = durationMinutes)
    }

    // ── Page editing + notes ────────────────────────────────────────────────

    /** Ceiling for the ongoing-session end page: the selected chapter's end, else the book. */
    internal fun effectiveMaxPage(state: FocusUiState = _uiState.value): Int =
        state.chapters.firstOrNull { it.id == state.selectedChapterId }?.endPage
            ?: state.subjects.firstOrNull { it.id == state.selectedSubjectId }?.totalPages
            ?: Int.MAX_VALUE

    /** User-typed end page, clamped to >= start-1 (empty session) and the max; unparsable input clears it. */
    fun updateEndPage(value: String) {
        val state = _uiState.value
        // With start 10 and a maximum of 30, "5" becomes 9, "45" becomes 30, and "abc" clears the
        // field to an empty string.
        val safe = value.toIntOrNull()?.coerceIn(
            (state.startPage.toIntOrNull() ?: 1) - 1, effectiveMaxPage(state))?.toString() ?: ""
        _uiState.update { it.copy(endPage = safe) }
    }

    /** Nudges the end page by [delta] without ever crossing the chapter/book range. */
    fun nudgeEndPage(delta: Int) {
        val state = _uiState.value
        // An empty or unparsable end is treated as start minus one, the empty-session position,
        // before the delta is applied.
        val currentEnd = state.endPage.toIntOrNull() ?: ((state.startPage.toIntOrNull() ?: 1) - 1)
        val newEnd = advanceStudyPage(
            state.startPage.toIntOrNull() ?: 1,
            currentEnd, delta, effectiveMaxPage(state)
        )
        _uiState.update { it.copy(endPage = newEnd.toString()) }
    }

    fun updateNotes(notes: String) {
        _uiState.update { it.copy(studyNotes = notes) }
    }

    /** Pages covered by the current start/end fields. */
    private fun calculatePagesRead(): Int {
        val start = _uiState.value.startPage.toIntOrNull() ?: 1
        // A missing end page defaults to start minus one, the same empty range the selection
        // methods set up.
        val end = _uiState.value.endPage.toIntOrNull() ?: (start - 1)
        return completedStudyPages(start, end)
    }

    // ── Shared save flow ────────────────────────────────────────────────────

    fun openLogDialog(pages: Int? = null, durationMinutes: Int? = null) {
        // Pages fall back to the current start/end fields; duration falls back to the manual
        // field, then to 30, so "45" gives 45 and an empty field gives 30.
        val pagesValue = pages ?: calculatePagesRead()
        val durationValue = durationMinutes
            ?: _uiState.value.manualDurationMinutes.toIntOrNull() ?: 30
        _uiState.update {
            it.copy(
                pendingPages = pagesValue,
                pendingDurationMinutes = durationValue,
                isLogDialogOpen = true
            )
        }
    }

    /** Discards the running timers and the pending log entry. */
    fun cancelStudySession() {
        // Ignored while a save is in flight. Each reset sends its own STOP to the service, so this
        // sends three, and then the notes and pending entry are cleared.
        if (_uiState.value.isSaving) return
        resetStopwatch()
        resetPomodoro()
        resetPageTimer()
        _uiState.update {
            it.copy(
                studyNotes = "",
                isLogDialogOpen = false,
                pendingPages = 0,
                pendingDurationMinutes = 0,
                saveError = null
            )
        }
    }

    /**
     * Only hides the dialog; timers, notes and pending values stay as they were.
     */
    fun closeLogDialog() {
        _uiState.update {
            it.copy(isLogDialogOpen = false)
        }
    }

    fun updatePendingPages(pages: Int) {
        val start = _uiState.value.startPage.toIntOrNull() ?: 1
        // The end is rebuilt from start minus one, so the count replaces the previous end rather
        // than adding to it. pendingPages is taken from the end advanceStudyPage returns, so start
        // 10 with a returned end of 30 gives 21 even if more were requested.
        val newEnd = advanceStudyPage(start, start - 1, pages.coerceAtLeast(0), effectiveMaxPage())
        _uiState.update {
            it.copy(
                endPage = newEnd.toString(),
                pendingPages = (newEnd - start + 1).coerceAtLeast(0)
            )
        }
    }

    fun updatePendingDuration(mins: Int) {
        // Negative minutes are stored as zero.
        _uiState.update { it.copy(pendingDurationMinutes = mins.coerceAtLeast(0)) }
    }

    /** Saves the pending session for the selected subject in the background. */
    fun saveStudySession(onSuccess: () -> Unit) {
        val state = _uiState.value
        if (state.isSaving) return
        // Returns silently, without calling onSuccess, when no subject is selected or it is
        // missing from the loaded list; the chapter may be null.
        val subjectId = state.selectedSubjectId ?: return
        val subject = state.subjects.firstOrNull { it.id == subjectId } ?: return
        val chapter = state.chapters.firstOrNull { it.id == state.selectedChapterId }

        val startPage = state.startPage.toIntOrNull() ?: 1
        // Without a parsable end, the end is rebuilt from the pending count: start 10 with 5
        // pending gives 14. It is then clamped between start minus one and the chapter or book
        // maximum.
        val endPage = (state.endPage.toIntOrNull() ?: (state.pendingPages + startPage - 1))
            .coerceIn(startPage - 1, effectiveMaxPage(state))
        // isSaving is set before launching, so a second tap returns at the guard above while the
        // save runs.
        _uiState.update {
            it.copy(isSaving = true, saveError = null)
        }
        viewModelScope.launch {
            // The extension closes the dialog, keeps lastSavedSession for undo and calls onSuccess.
            saveStudySession(subjectId, subject, chapter, startPage, endPage, state, onSuccess)
        }
    }

    fun undoLastSession() {
        // The session is cleared from state before the delete runs, so a repeated tap finds
        // nothing to undo; if the delete throws, the session is put back with the error message.
        val session = _uiState.value.lastSavedSession ?: return
        _uiState.update {
            it.copy(lastSavedSession = null)
        }
        viewModelScope.launch {
            try {
                repository.deleteSession(session.id)
            } catch (e: Exception) {
                _uiState.update {
                    // Restore the undone session and report the error.
                    it.copy(lastSavedSession = session,
                        saveError = e.message)
                }
            }
        }
    }
}
