/*
 * Selects whether the auth form signs in or signs up.
 */
package com.meltaza.studymate.presentation.auth

enum class AuthMode {
    /**
     * Default mode of AuthUiState.
     */
    SIGN_IN,
    SIGN_UP,
}
