/*
 * Holds a study challenge's target and current count, and derives a progress fraction clamped to
 * 0..1 plus a whole-percent label from it.
 */
package com.meltaza.studymate.domain.model

data class StudyChallenge(
    val id: Long = 0,
    val title: String,
    val description: String,
    val targetType: String,
    val targetValue: Int,
    val currentValue: Int,
    val durationDays: Int = 30,
    val startDateMillis: Long = System.currentTimeMillis(),
    val isCompleted: Boolean = false,
    val rewardXp: Int = 500
) {
    /**
     * A target of zero or less divides by 1 instead, so current 3 with target 0 clamps to 1.0.
     */
    val progressPercentage: Float
        get() = (currentValue.toFloat() / targetValue.coerceAtLeast(1)).coerceIn(0f, 1f)

    val progressPercentFormatted: String
        get() = String.format("%.0f%%", progressPercentage * 100f)
}
