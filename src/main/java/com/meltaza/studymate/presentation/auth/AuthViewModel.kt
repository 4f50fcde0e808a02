/*
 * Runs a sign-in gate that offers email and password or Google sign-in, keeping one immutable
 * state in a StateFlow and replacing it with a modified copy on each user action. Typing clears
 * the current error. Submit and password reset first check the trimmed email locally, then launch
 * a repository call in viewModelScope. Each call sets a loading flag and clears messages, awaits
 * the repository, clears the flag, then turns the result into an error or info message. The
 * signed-in flag is set only by a collector on the repository's auth status, started at
 * construction.
 */
package com.meltaza.studymate.presentation.auth

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.sync.SyncPrefs
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.AuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the sign-in / sign-up gate. It owns the form draft and the three action
 * trigger points ([submit], [signInWithGoogle] and [sendPasswordReset]), and maps every
 * outcome [AuthRepository] can return to an [AuthUiState] field.
 *
 * Also owns [markGateSeen], so the screen writes [SyncPrefs.hasSeenAuthGate] through the
 * ViewModel rather than calling the data-layer class directly.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
    private val syncPrefs: SyncPrefs
) : ViewModel() {

    /**
     * Google availability is read once, when the ViewModel is built, and is never refreshed
     * afterwards.
     */
    private val _uiState = MutableStateFlow(AuthUiState(isGoogleAvailable = authRepository.isGoogleAvailable()))
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        // Keep [AuthUiState.isSignedIn] in sync with the repository's auth status, so the
        // gate reacts whenever auth state changes.
        authRepository.authStatus
            .onEach { status -> _uiState.update { it.copy(isSignedIn = status is AuthStatus.SignedIn) } }
            .launchIn(viewModelScope)
    }

    /**
     * Only errorMessage is cleared, so an info message such as the reset confirmation stays
     * visible while the user edits.
     */
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, errorMessage = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, errorMessage = null) }

    fun toggleMode() {
        _uiState.update {
            // Both messages are cleared because they describe the mode the user is leaving.
            val next = if (it.mode == AuthMode.SIGN_IN) AuthMode.SIGN_UP else AuthMode.SIGN_IN
            it.copy(mode = next, errorMessage = null, infoMessage = null)
        }
    }

    fun submit() {
        // The state is read once before launching, so the mode and credentials sent are the ones
        // at tap time, even if the user edits them during the call.
        val snapshot = _uiState.value
        // When canSubmit is false this returns silently, with no error shown.
        if (!snapshot.canSubmit) return
        if (!isValidEmail(snapshot.email)) {
            _uiState.update { it.copy(errorMessage = "That doesn't look like an email address.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }
            val result = when (snapshot.mode) {
                AuthMode.SIGN_IN -> authRepository.signIn(snapshot.email, snapshot.password)
                AuthMode.SIGN_UP -> authRepository.signUp(snapshot.email, snapshot.password)
            }
            // The loading flag is cleared in its own update before the result is applied, so
            // observers can briefly see neither loading nor a message.
            _uiState.update { it.copy(isLoading = false) }
            applyToState(result)
        }
    }

    fun signInWithGoogle(activityContext: Context) {
        // The guard checks isBusy rather than canSubmit, so Google sign-in does not depend on the
        // form fields.
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(isGoogleLoading = true, errorMessage = null, infoMessage = null) }
            val result = authRepository.signInWithGoogle(activityContext)
            _uiState.update { it.copy(isGoogleLoading = false) }
            applyToState(result)
        }
    }

    fun sendPasswordReset() {
        val email = _uiState.value.email
        if (_uiState.value.isBusy) return
        if (!isValidEmail(email)) {
            _uiState.update { it.copy(errorMessage = "Enter your email address first, then tap this again.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }
            val result = authRepository.sendPasswordReset(email)
            _uiState.update { it.copy(isLoading = false) }
            // Success shows a "sent" confirmation instead of going through [applyToState].
            if (result is AuthResult.Failure) _uiState.update { it.copy(errorMessage = result.message) }
            else _uiState.update { it.copy(infoMessage = "Reset link sent to ${email.trim()}.") }
        }
    }

    /**
     * Records that the user has seen the auth gate.
     */
    fun markGateSeen() {
        // This writes the preference directly and does not touch uiState.
        syncPrefs.hasSeenAuthGate = true
    }

    private fun applyToState(result: AuthResult) {
        _uiState.update {
            when (result) {
                // Success clears both messages, while Cancelled clears only the error, so any
                // earlier info message remains.
                AuthResult.Success -> it.copy(errorMessage = null, infoMessage = null)
                AuthResult.Cancelled -> it.copy(errorMessage = null)
                is AuthResult.Failure -> it.copy(errorMessage = result.message)
            }
        }
    }

    /**
     * Leading and trailing spaces are removed before matching, so pasted addresses with stray
     * whitespace still count as valid.
     */
    private fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
}
