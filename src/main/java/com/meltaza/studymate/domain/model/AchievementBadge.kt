/*
 * Describes one achievement: display text, icon name, unlock state and date, and XP reward.
 */
package com.meltaza.studymate.domain.model

data class AchievementBadge(
    val id: String,
    val title: String,
    val description: String,
    val iconName: String,
    val isUnlocked: Boolean,
    val unlockedDate: String? = null,
    val xpReward: Int = 100
)
