package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltaza.studymate.domain.model.ThemeMode
import com.meltaza.studymate.domain.model.UserSettings

/**
 * Every column has a default, so a first-run row can be built with no arguments.
 */
@Entity(tableName = "user_settings")
data class UserSettingsEntity(
    @PrimaryKey val id: Int = 1, // Singleton row
    val userName: String = "Student",
    val dailyPageGoal: Int = 50,
    val dailyMinutesGoal: Int = 120,
    val weeklyPageGoal: Int = 300,
    val themeMode: String = "DARK",
    val studyReminderEnabled: Boolean = true,
    val dailyGoalReminderEnabled: Boolean = true,
    val streakReminderEnabled: Boolean = true,
    val geminiApiKey: String = "",
    val hasCompletedOnboarding: Boolean = false,
    val reminderHour: Int = 20,
    val isAppBlockingEnabled: Boolean = false,
    val blockedPackagesCsv: String = ""
)

/**
 * An unknown theme name falls back to DARK instead of throwing. Blank pieces are dropped, so ""
 * yields an empty set rather than {""}, and "a,,b" yields {a, b}.
 */
fun UserSettingsEntity.toDomain() = UserSettings(
    userName = userName,
    dailyPageGoal = dailyPageGoal,
    dailyMinutesGoal = dailyMinutesGoal,
    weeklyPageGoal = weeklyPageGoal,
    themeMode = try { ThemeMode.valueOf(themeMode) } catch (e: Exception) { ThemeMode.DARK },
    studyReminderEnabled = studyReminderEnabled,
    dailyGoalReminderEnabled = dailyGoalReminderEnabled,
    streakReminderEnabled = streakReminderEnabled,
    geminiApiKey = geminiApiKey,
    hasCompletedOnboarding = hasCompletedOnboarding,
    reminderHour = reminderHour,
    isAppBlockingEnabled = isAppBlockingEnabled,
    blockedApps = blockedPackagesCsv.split(",").filter { it.isNotBlank() }.toSet()
)

/**
 * id is pinned to 1, so each save replaces the same row. A set of {a, b} is stored as "a,b".
 */
fun UserSettings.toEntity() = UserSettingsEntity(
    id = 1,
    userName = userName,
    dailyPageGoal = dailyPageGoal,
    dailyMinutesGoal = dailyMinutesGoal,
    weeklyPageGoal = weeklyPageGoal,
    themeMode = themeMode.name,
    studyReminderEnabled = studyReminderEnabled,
    dailyGoalReminderEnabled = dailyGoalReminderEnabled,
    streakReminderEnabled = streakReminderEnabled,
    geminiApiKey = geminiApiKey,
    hasCompletedOnboarding = hasCompletedOnboarding,
    reminderHour = reminderHour,
    isAppBlockingEnabled = isAppBlockingEnabled,
    blockedPackagesCsv = blockedApps.joinToString(",")
)
