package com.meltaza.studymate.presentation.quiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltaza.studymate.domain.repository.StudyRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs a quiz session: shuffles the cards of one subject (or all cards when no subject
 * is given) into a deck of at most [DECK_SIZE] cards and counts the correct answers.
 * Decks with fewer than [MIN_DECK_SIZE] cards are flagged as too small.
 */
class QuizViewModel(
    private val repository: StudyRepository,
    private val subjectId: Long?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(QuizUiState())
    val uiState: StateFlow<QuizUiState> = _uiState.asStateFlow()

    init {
        loadDeck()
    }

    private fun loadDeck() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val cards = if (subjectId != null) {
                // first() takes one snapshot, so later card changes never alter a running deck.
                repository.getCardsForSubject(subjectId).first()
            } else {
                repository.getAllCards().first()
            }
            // Smaller sets keep every card, e.g. 10 cards give a 10-card deck; 3 cards are flagged
            // too small.
            val sampled = cards.shuffled().take(DECK_SIZE) // No repeats / due-date logic.
            // Resets position, reveal flag and score together, so a retake starts at the first
            // card.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    deck = sampled,
                    position = 0,
                    isAnswerShown = false,
                    correctCount = 0,
                    isTooSmall = sampled.size < MIN_DECK_SIZE,
                )
            }
        }
    }

    fun revealAnswer() = _uiState.update { it.copy(isAnswerShown = true) }

    /**
     * Position is not capped at the deck size; once past the end, currentCard is null and
     * isFinished holds.
     */
    fun answer(wasCorrect: Boolean) {
        _uiState.update {
            it.copy(
                position = it.position + 1,
                isAnswerShown = false,
                correctCount = if (wasCorrect) it.correctCount + 1 else it.correctCount,
            )
        }
    }

    fun retake() {
        loadDeck()
    }

    companion object {
        const val DECK_SIZE = 15
        const val MIN_DECK_SIZE = 4
    }
}
