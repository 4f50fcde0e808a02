/*
 * Exposes sign-in status and sync state, and forwards sync and sign-out requests to the auth
 * repository and sync manager in viewModelScope.
 */
package com.meltaza.studymate.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.sync.SyncManager
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.SyncState
import com.meltaza.studymate.domain.repository.AuthRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AccountViewModel(
    private val authRepository: AuthRepository,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Holds Loading until the repository emits; upstream collection stops 5 seconds after the last
     * subscriber leaves.
     */
    val authStatus: StateFlow<AuthStatus> = authRepository.authStatus
        .stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5_000),
            AuthStatus.Loading
        )

    /**
     * Exposed as is, without stateIn.
     */
    val syncState: StateFlow<SyncState> = syncManager.syncState

    fun syncNow() {
        viewModelScope.launch {
            syncManager.syncNow()
        }
    }

    fun signOut() {
        viewModelScope.launch {
            // The sync manager is told only after signOut returns.
            authRepository.signOut()
            syncManager.onSignedOut()
        }
    }
}
