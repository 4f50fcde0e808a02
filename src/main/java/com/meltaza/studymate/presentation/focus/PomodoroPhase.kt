package com.meltaza.studymate.presentation.focus

/** The phase of a Pomodoro cycle, displayed to the user. */
enum class PomodoroPhase(val label: String) {
    /**
     * Each label is the display text for its phase.
     */
    FOCUS("Focus Time"),
    SHORT_BREAK("Short Break"),
    LONG_BREAK("Long Break"),
}
