package com.meltaza.studymate.domain.model

/**
 * Streak metadata (current and longest streak, whether studied today).
 */
data class StreakInfo(
    val currentStreakDays: Int = 0,
    val longestStreakDays: Int = 0,
    val isStudiedToday: Boolean = false
)
