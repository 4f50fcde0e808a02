/*
 * Holds the user's name, goals, theme, reminder and app-blocking preferences as one immutable
 * value. Every field has a default, so UserSettings() alone gives a complete starting
 * configuration, and copy() changes individual fields.
 */
package com.meltaza.studymate.domain.model

data class UserSettings(
    val userName: String = "Jordan",
    val dailyPageGoal: Int = 50,
    val dailyMinutesGoal: Int = 120,
    val weeklyPageGoal: Int = 300,
    val themeMode: ThemeMode = ThemeMode.DARK,
    val studyReminderEnabled: Boolean = true,
    val dailyGoalReminderEnabled: Boolean = true,
    val streakReminderEnabled: Boolean = true,
    val geminiApiKey: String = "",
    val hasCompletedOnboarding: Boolean = false,
    val reminderHour: Int = 20,
    val isAppBlockingEnabled: Boolean = false,
    val blockedApps: Set<String> = emptySet()
)
