package com.meltaza.studymate.domain.repository

import android.content.Context
import com.meltaza.studymate.domain.model.AuthStatus
import kotlinx.coroutines.flow.Flow

/**
 * Contract for the authentication layer.
 */
interface AuthRepository {

    /** Emits the current authentication state. */
    val authStatus: Flow<AuthStatus>

    /** Whether Google sign-in is usable. */
    fun isGoogleAvailable(): Boolean

    /**
     * Returns an AuthResult; callers branch on Success, Cancelled or Failure.
     */
    suspend fun signIn(email: String, password: String): AuthResult

    suspend fun signUp(email: String, password: String): AuthResult

    suspend fun sendPasswordReset(email: String): AuthResult

    /**
     * Runs the Google sign-in flow from the given [activityContext].
     */
    suspend fun signInWithGoogle(activityContext: Context): AuthResult

    /**
     * Returns no AuthResult, so there is no Failure message to show after it.
     */
    suspend fun signOut()
}
