/*
 * Gives each named preset its focus, short-break and long-break lengths in minutes, and CUSTOM
 * starts from the classic values.
 */
package com.meltaza.studymate.presentation.focus

enum class PomodoroPreset(val label: String, val focusMinutes: Int, val shortBreakMinutes: Int, val longBreakMinutes: Int) {
    CLASSIC("25 / 5", 25, 5, 15),
    DEEP("50 / 10", 50, 10, 20),
    SPRINT("15 / 3", 15, 3, 10),
    CUSTOM("Custom", 25, 5, 15),
}
