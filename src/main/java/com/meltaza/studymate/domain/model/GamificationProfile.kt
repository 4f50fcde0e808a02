/*
 * Immutable snapshot of XP, level progress and badges.
 */
package com.meltaza.studymate.domain.model

/**
 * Defaults describe a starting profile: level 1, no XP, no badges, 500 XP needed next.
 */
data class GamificationProfile(
    val totalXp: Int = 0,
    val level: Int = 1,
    val levelTitle: String = "Novice Scholar",
    val currentLevelXp: Int = 0,
    val nextLevelXpRequired: Int = 500,
    val levelProgressPercentage: Float = 0f,
    val badges: List<AchievementBadge> = emptyList(),
    val unlockedBadgesCount: Int = 0
)
