package com.meltaza.studymate.presentation.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltaza.studymate.domain.repository.StudyRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the first-run onboarding flow.
 *
 * Holds the in-progress profile (display name + daily goals) and, on
 * completion, saves it into the stored user settings, preserving every
 * other setting, and marks onboarding as completed.
 */
class OnboardingViewModel(
    private val repository: StudyRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    fun updateName(name: String) {
        _uiState.update { it.copy(name = name) }
    }

    fun updateDailyPageGoal(goal: Int) {
        // Negative input becomes 0 here. 0 is kept while editing and raised to 1 only on save.
        _uiState.update { it.copy(dailyPageGoal = goal.coerceAtLeast(0)) }
    }

    fun updateDailyMinutesGoal(goal: Int) {
        _uiState.update { it.copy(dailyMinutesGoal = goal.coerceAtLeast(0)) }
    }

    /**
     * Persists the chosen profile and marks onboarding done. [onDone] is
     * invoked after the write completes so the caller can navigate forward.
     */
    fun completeOnboarding(onDone: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true) }
            // This snapshot is taken after the saving flag is set, so later edits are not written.
            val state = _uiState.value
            // The stored settings are read first so the copy keeps every field not set here.
            // first() takes a single snapshot instead of collecting.
            val current = repository.getUserSettings().first()
            repository.updateUserSettings(
                current.copy(
                    userName = state.name.trim().ifBlank { "Student" },
                    dailyPageGoal = state.dailyPageGoal.coerceAtLeast(1),
                    dailyMinutesGoal = state.dailyMinutesGoal.coerceAtLeast(1),
                    hasCompletedOnboarding = true
                )
            )
            _uiState.update { it.copy(isSaving = false) }
            onDone()
        }
    }
}
