/*
 * Immutable snapshot of onboarding inputs, with defaults, plus a saving flag.
 */
package com.meltaza.studymate.presentation.onboarding

data class OnboardingUiState(
    val name: String = "",
    val dailyPageGoal: Int = 30,
    val dailyMinutesGoal: Int = 60,
    val isSaving: Boolean = false
)
