/*
 * Immutable snapshot of the quiz screen; total, currentCard and isFinished are all derived from
 * deck and position.
 */
package com.meltaza.studymate.presentation.quiz

import com.meltaza.studymate.domain.model.Flashcard

data class QuizUiState(
    val isLoading: Boolean = true,
    val deck: List<Flashcard> = emptyList(),
    val position: Int = 0,
    val isAnswerShown: Boolean = false,
    val correctCount: Int = 0,
    val isTooSmall: Boolean = false,
) {
    val total: Int get() = deck.size
    val currentCard: Flashcard? get() = deck.getOrNull(position)
    /**
     * Finished only after loading, with a non-empty deck not flagged too small; for example, a
     * 15-card deck finishes at position 15.
     */
    val isFinished: Boolean get() = !isLoading && !isTooSmall && position >= deck.size && deck.isNotEmpty()
}
