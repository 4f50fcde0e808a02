package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.UserSettingsEntity
import com.meltaza.studymate.domain.model.FocusInsight

/**
 * Combines focus minutes, the worst entry and the user settings into a [FocusInsight];
 * blocking counts as disabled when no settings exist.
 */
internal class FocusInsightFactory {
    /**
     * Arguments go to FocusInsight by position, so reordering either parameter list silently swaps
     * the three same-typed minute counts.
     */
    operator fun invoke(
        todayFocusMinutes: Int,
        weeklyFocusMinutes: Int,
        previousWeekFocusMinutes: Int,
        worst: String?,
        userSettings: UserSettingsEntity?
    ) = FocusInsight(
        todayFocusMinutes,
        weeklyFocusMinutes,
        previousWeekFocusMinutes,
        worst,
        userSettings?.isAppBlockingEnabled ?: false
    )
}
