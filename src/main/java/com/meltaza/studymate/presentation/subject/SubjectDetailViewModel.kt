/*
 * Builds a single detail-screen state for one subject by merging several repository flows with a
 * local sheet-visibility flag, and forwards delete, restore and revision actions to the repository
 * on viewModelScope. The subject id is fixed when the factory creates the view model. Opening or
 * closing the log sheet only flips the local flag, which makes the combined state emit again.
 */
package com.meltaza.studymate.presentation.subject

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.domain.model.DeckSummary
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SubjectDetailViewModel(
    private val repository: StudyRepository,
    private val subjectId: Long
) : ViewModel() {

    companion object {
        /**
         * The factory ignores modelClass and builds a SubjectDetailViewModel with the given
         * arguments, so the unchecked cast holds only when that class is requested.
         */
        fun provideFactory(repository: StudyRepository, subjectId: Long): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SubjectDetailViewModel(repository, subjectId) as T
            }
    }

    private val _showLogSheet = MutableStateFlow(false)

    /**
     * Pre-pairing the deck with the sheet flag keeps the outer combine at five flows.
     */
    private val deckAndSheet = combine(repository.getDeckSummaryForSubject(subjectId), _showLogSheet) { deck, show -> deck to show }

    /**
     * Observers see isLoading = true until every upstream flow has emitted once, and upstream
     * collection stops five seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SubjectDetailUiState> = combine(
        repository.getSubjectById(subjectId),
        repository.getChaptersForSubject(subjectId),
        repository.getSessionsForSubject(subjectId),
        repository.getPendingRevisions(),
        deckAndSheet
    ) { subject, chapters, sessions, revisions, pair: Pair<DeckSummary?, Boolean> ->
        val (deck, show) = pair
        // Pending revisions arrive for all subjects and are filtered to this one here, and a null
        // deck becomes a default DeckSummary.
        SubjectDetailUiState(
            subject = subject,
            chapters = chapters,
            // First unfinished chapter, falling back to the first chapter
            activeChapter = chapters.firstOrNull { !it.isCompleted } ?: chapters.firstOrNull(),
            sessions = sessions,
            pendingRevisions = revisions.filter { it.subjectId == subjectId },
            deck = deck ?: DeckSummary(),
            isLoading = false,
            isLogSheetOpen = show
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SubjectDetailUiState(isLoading = true)
    )

    fun openLogSession() { _showLogSheet.value = true }
    fun closeLogSession() { _showLogSheet.value = false }

    fun deleteSubject(onDeleted: () -> Unit) {
        viewModelScope.launch {
            // onDeleted runs only after deleteSubject returns normally, so a thrown exception
            // skips the callback.
            repository.deleteSubject(subjectId)
            onDeleted()
        }
    }

    fun deleteSession(sessionId: Long, onDeleted: () -> Unit = {}) {
        viewModelScope.launch {
            repository.deleteSession(sessionId)
            onDeleted()
        }
    }

    /** Like [deleteSession], but a failure is reported through [onError] instead of being lost. */
    fun deleteSessionSafe(session: StudySession, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                // If this throws, onError receives the message or the fallback text, and onSuccess
                // is skipped.
                repository.deleteSession(session.id)
            } catch (e: Exception) {
                onError(e.localizedMessage ?: "Couldn't delete the session")
                return@launch
            }
            onSuccess()
        }
    }

    fun restoreSession(session: StudySession) {
        // Reinserts a session the caller kept, such as the one passed to deleteSessionSafe.
        viewModelScope.launch { repository.insertSession(session) }
    }

    fun completeRevision(revisionId: Long) {
        viewModelScope.launch { repository.completeRevision(revisionId) }
    }
}
