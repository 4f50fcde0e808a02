package com.meltaza.studymate.presentation.auth

/**
 * UI state of Studymate's auth screen.
 *
 * Holds the email/password form (sign in vs sign up) together with the state
 * of the Google button. [errorMessage] and [infoMessage] are both optional messages; the
 * type does not enforce that only one of them is set.
 *
 * [isSignedIn] lets the screen render its own signed-in state.
 */
data class AuthUiState(
    val mode: AuthMode = AuthMode.SIGN_IN,
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val isGoogleLoading: Boolean = false,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
    val isGoogleAvailable: Boolean = true,
    val isSignedIn: Boolean = false,
) {
    /**
     * True while either the email/password submit or the Google flow is running, so one
     * in-progress action also blocks the other.
     */
    val isBusy: Boolean get() = isLoading || isGoogleLoading

    /**
     * Submitting requires an idle screen, a non-blank email and a password of
     * at least [MIN_PASSWORD_LENGTH] characters, so the button can be disabled
     * before any request is made.
     */
    val canSubmit: Boolean
        get() = !isBusy && email.isNotBlank() && password.length >= MIN_PASSWORD_LENGTH

    companion object {
        /**
         * Used by canSubmit: a 5-character password keeps submission disabled, while 6 is
         * accepted.
         */
        const val MIN_PASSWORD_LENGTH = 6
    }
}
