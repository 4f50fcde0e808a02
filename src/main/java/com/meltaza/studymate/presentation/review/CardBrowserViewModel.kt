/*
 * Backs a card browser for one subject or for every card. It merges the card list, that subject's
 * chapters, a selectable filter and all subjects into one observed UI state. It also offers edits,
 * deletes, schedule resets, tab-separated text export and import, and deck sharing through a
 * remote service. The state recomputes whenever any source or the filter changes. The action
 * methods write to the repository or service and never set the UI state directly.
 */
package com.meltaza.studymate.presentation.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.remote.SharedDeckService
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CardBrowserViewModel(
    private val repository: StudyRepository,
    /** Subject to browse; null browses every card. */
    private val subjectId: Long?,
    private val sharedDeckService: SharedDeckService,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Changing this value re-runs the combine below, so the visible list is refiltered without a
     * new query.
     */
    private val filter = MutableStateFlow(CardFilter.ALL)

    /**
     * No state is produced until all four flows have emitted; until then the default
     * CardBrowserUiState() is shown. Sharing stops 5 s after the last subscriber leaves. When
     * browsing every card, chapters are requested for NO_SUBJECT.
     */
    val uiState: StateFlow<CardBrowserUiState> = combine(
        if (subjectId != null) repository.getCardsForSubject(subjectId) else repository.getAllCards(),
        repository.getChaptersForSubject(subjectId ?: NO_SUBJECT),
        filter,
        repository.getAllSubjects(),
    ) { cards, chapters, activeFilter, subjects ->
        val now = System.currentTimeMillis()
        // A single `now` is used per recomputation, so every card is tested against the same
        // instant. Due status changes only when some source emits again.
        val visible = when (activeFilter) {
            CardFilter.ALL -> cards
            CardFilter.DUE -> cards.filter { it.isDue(now) }
            CardFilter.NEW -> cards.filter { it.isNew }
            CardFilter.LEECHES -> cards.filter { it.isLeech }
        }
        // Totals come from the unfiltered list. With 10 cards, 3 of them leeches, and the DUE
        // filter leaving 4, the state holds 4 visible cards, a total of 10 and a leech count of 3.
        CardBrowserUiState(
            visible,
            chapters,
            activeFilter,
            cards.size,
            cards.count { it.isLeech },
            subjects,
            false,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CardBrowserUiState())

    fun setFilter(value: CardFilter) {
        filter.value = value
    }

    /** Edits card text in place; scheduling state and the deck assignment are untouched. */
    fun saveEdit(card: Flashcard, question: String, answer: String) {
        // Blank input is dropped silently, and stored text is trimmed.
        if (question.isBlank() || answer.isBlank()) return
        viewModelScope.launch {
            repository.updateCard(card.copy(question = question.trim(), answer = answer.trim()))
        }
    }

    fun delete(card: Flashcard) {
        viewModelScope.launch { repository.deleteCard(card.id) }
    }

    /** Resets a card's scheduling to that of a brand-new card, due now. */
    fun resetSchedule(card: Flashcard) {
        // Question, answer and subject carry over through copy, so only scheduling fields change.
        viewModelScope.launch {
            repository.updateCard(
                card.copy(
                    easeFactor = Flashcard.DEFAULT_EASE,
                    intervalDays = 0,
                    repetitions = 0,
                    lapses = 0,
                    dueAtMillis = System.currentTimeMillis(),
                    lastReviewedAtMillis = null,
                ),
            )
        }
    }

    /** Exports the current subject's (or every) card as `q\ta` lines — Anki's import text. */
    fun exportAsAnkiText(onReady: (String) -> Unit) {
        viewModelScope.launch {
            // first() takes one snapshot of the list rather than staying subscribed.
            val cards = if (subjectId != null) {
                repository.getCardsForSubject(subjectId).first()
            } else {
                repository.getAllCards().first()
            }
            onReady(
                // Tabs and line breaks inside a field become spaces, so each card stays one line.
                cards.joinToString("\n") { card ->
                    "${card.question.replace(ankiSeparators, " ")}\t${card.answer.replace(ankiSeparators, " ")}"
                },
            )
        }
    }

    fun importAnkiText(text: String, targetSubjectId: Long, onComplete: (Int) -> Unit) {
        viewModelScope.launch {
            // Lines are trimmed, and blank or #-prefixed lines are skipped. Only the first two tab
            // fields are used, so "cat\tchat\tx" gives question "cat" and answer "chat". A line
            // "cat" with no answer is dropped.
            val cards = text.lineSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .mapNotNull { line ->
                    val parts = line.split("\t")
                    val question = parts.getOrNull(0)?.trim().orEmpty()
                    val answer = parts.getOrNull(1)?.trim().orEmpty()
                    if (question.isNotEmpty() && answer.isNotEmpty()) {
                        Flashcard(subjectId = targetSubjectId, question = question, answer = answer)
                    } else {
                        null
                    }
                }
                .toList()
            // onComplete receives the number of cards inserted, which is 0 when nothing parsed.
            if (cards.isNotEmpty()) repository.insertCards(cards)
            onComplete(cards.size)
        }
    }

    /** Shares the current subject's (or every) card as a shared deck. */
    fun shareDeck(onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            // A status other than SignedIn ends with a failure result before any cards are read.
            val sharer = (authRepository.authStatus.first() as? AuthStatus.SignedIn)?.user?.id
                ?: return@launch onResult(Result.failure(IllegalStateException("Sign in to share a deck.")))
            val cards = if (subjectId != null) {
                repository.getCardsForSubject(subjectId).first()
            } else {
                repository.getAllCards().first()
            }
            // This falls back to "Mixed subjects" if the current state does not yet list the
            // subject.
            val title = if (subjectId != null) {
                uiState.value.subjects.firstOrNull { it.id == subjectId }?.name ?: "Mixed subjects"
            } else {
                "Mixed subjects"
            }
            onResult(sharedDeckService.shareDeck(sharer, title, title, cards))
        }
    }

    /** Copies a shared deck's cards into [targetSubjectId]. */
    fun importSharedDeck(deckId: String, targetSubjectId: Long, onResult: (Result<Int>) -> Unit) {
        viewModelScope.launch {
            // A fetch failure is forwarded unchanged, and only the card list from the returned
            // pair is used.
            val cards = sharedDeckService.fetchDeck(deckId).getOrElse { error ->
                return@launch onResult(Result.failure(error))
            }.second
            // Only question and answer are copied; the remaining fields take Flashcard's
            // constructor defaults.
            val local = cards.map { card ->
                Flashcard(subjectId = targetSubjectId, question = card.question, answer = card.answer)
            }
            // Unlike importAnkiText, this insert runs even when the deck has no cards.
            repository.insertCards(local)
            onResult(Result.success(local.size))
        }
    }

    private companion object {
        const val NO_SUBJECT = -1L

        /**
         * Matches tab, carriage return and line feed, which are the characters that would break
         * one-card-per-line export.
         */
        val ankiSeparators = Regex("[\t\r\n]")
    }
}
