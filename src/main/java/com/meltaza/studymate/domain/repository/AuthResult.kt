package com.meltaza.studymate.domain.repository

/** Outcome of an auth attempt. */
sealed interface AuthResult {
    data object Success : AuthResult
    data object Cancelled : AuthResult
    /**
     * Only Failure carries a message; Success and Cancelled are singletons.
     */
    data class Failure(val message: String) : AuthResult
}
