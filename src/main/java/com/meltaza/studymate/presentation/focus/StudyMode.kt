package com.meltaza.studymate.presentation.focus

/** All available study modes in the Focus module. */
enum class StudyMode(val label: String) {
    /**
     * Each label is the display name of its mode.
     */
    STOPWATCH("Stopwatch"),
    POMODORO("Pomodoro"),
    PAGE_BASED("Page-Based"),
    CHAPTER_BASED("Chapter-Based"),
}
