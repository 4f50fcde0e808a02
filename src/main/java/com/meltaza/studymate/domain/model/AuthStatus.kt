package com.meltaza.studymate.domain.model

/** High-level auth state for the app. */
sealed interface AuthStatus {
    /** Auth state not yet resolved. */
    data object Loading : AuthStatus

    /**
     * Holds the resolved account; SignedOut carries none.
     */
    data class SignedIn(val user: AuthUser) : AuthStatus

    data object SignedOut : AuthStatus
}
