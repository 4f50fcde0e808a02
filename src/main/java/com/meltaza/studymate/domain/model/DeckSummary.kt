/*
 * Counts of flashcards by state; hasWork depends only on dueCards, not newCards.
 */
package com.meltaza.studymate.domain.model

/** Aggregate flashcard state. */
data class DeckSummary(
    val totalCards: Int = 0,
    val dueCards: Int = 0,
    val newCards: Int = 0,
    val leeches: Int = 0,
) {
    val hasCards: Boolean get() = totalCards > 0
    val hasWork: Boolean get() = dueCards > 0
}
