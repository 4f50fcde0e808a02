/*
 * Immutable snapshot of a review session; the current card, remaining count and finished flag are
 * all derived from the queue.
 */
package com.meltaza.studymate.presentation.review

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.Subject

data class ReviewUiState(
    val isLoading: Boolean = true,
    /** The head is the current card. */
    val queue: List<Flashcard> = emptyList(),
    val isAnswerShown: Boolean = false,
    val reviewedCount: Int = 0,
    val againCount: Int = 0,
    val startingCount: Int = 0,
    val subjects: List<Subject> = emptyList(),
    val composerChapters: List<Chapter> = emptyList(),
    val isGenerating: Boolean = false,
    val message: String? = null,
    val error: String? = null
) {
    val currentCard: Flashcard? get() = queue.firstOrNull()
    /**
     * The loading check keeps the initial empty queue from reading as a finished session.
     */
    val isFinished: Boolean get() = !isLoading && queue.isEmpty()
    /**
     * Counts the current card too.
     */
    val remaining: Int get() = queue.size
}
