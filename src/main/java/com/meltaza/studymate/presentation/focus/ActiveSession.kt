/*
 * True while any timer runs or is paused, the log dialog is open, or a save is underway.
 */
package com.meltaza.studymate.presentation.focus

internal fun hasActiveSession(state: FocusUiState): Boolean =
    state.isStopwatchRunning || state.isStopwatchPaused ||
        state.isPomodoroRunning || state.isPomodoroPaused ||
        state.isPageTimerRunning || state.isPageTimerPaused ||
        state.isLogDialogOpen || state.isSaving
