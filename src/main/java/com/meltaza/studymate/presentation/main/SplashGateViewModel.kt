package com.meltaza.studymate.presentation.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.sync.SyncPrefs
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.UserSettings
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.navigation.AppDestination
import com.meltaza.studymate.presentation.navigation.AuthDestination
import com.meltaza.studymate.presentation.navigation.MainSection
import com.meltaza.studymate.presentation.navigation.OnboardingDestination
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Resolves the app's root navigation destination by combining local
 * [UserSettings] with the current [AuthStatus].
 */
class SplashGateViewModel(
    repository: StudyRepository,
    authRepository: AuthRepository,
    private val syncPrefs: SyncPrefs,
) : ViewModel() {
    /** `null` until both streams have emitted, and while the auth state is loading. */
    val destination: StateFlow<AppDestination?> = combine(
        repository.getUserSettings(),
        authRepository.authStatus,
    ) { settings, authStatus ->
        when {
            // Never drive a root transition off an indeterminate auth state.
            authStatus is AuthStatus.Loading -> null
            // A signed-out user who hasn't seen the gate yet gets it first.
            authStatus is AuthStatus.SignedOut && !syncPrefs.hasSeenAuthGate ->
                AuthDestination
            // Branch order matters: onboarding is checked only after the auth cases.
            // hasSeenAuthGate is read only when settings or auth status emit, so changing it alone
            // does not trigger a new destination. Eager sharing starts resolving when the view
            // model is created.
            settings.hasCompletedOnboarding -> MainSection
            else -> OnboardingDestination
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null,
    )
}
